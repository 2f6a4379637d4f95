/*
 * Loads the SDK configuration from the application's manifest metadata. The API key is read from
 * one metadata entry and is null if that entry is absent. The bundle configuration is the UTF-8
 * text of the raw resource whose id is stored under "galnofen.android.config". It defaults to "{}"
 * when that entry is missing or reading fails with an IOException.
 */
package galnofen.android.core.configuration;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import galnofen.android.util.Logger;

public class GalnofenMetadataPlainTextConfigurationImpl extends
		ContextMetadataConfiguration {

	private static Logger log = new Logger(
			GalnofenMetadataPlainTextConfigurationImpl.class);

	public GalnofenMetadataPlainTextConfigurationImpl(Context context) {
		super(context);
		prepare();
	}

	private void prepare() {
		setApiKey(getMetadata().containsKey(
				"galnofen.android.apiKey") ? getMetadata()
				.getString("galnofen.android.apiKey") : null);
		String bundleConfiguration = "{}";

		if (getMetadata().containsKey("galnofen.android.config")) {
			// use the RAW resource
			int mRawResourceId = getMetadata().getInt(
					"galnofen.android.config");
			try {
				InputStream inputStream = getContext().getResources()
						.openRawResource(mRawResourceId);
				// The resource is copied in 1024-character chunks into an in-memory writer.
				Writer writer = new StringWriter();
				char[] buffer = new char[1024];
				try {
					Reader reader = new BufferedReader(
							new InputStreamReader(inputStream, "UTF-8"));
					int n;
					while ((n = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, n);
					}
				} catch (UnsupportedEncodingException e) {
					// If UTF-8 is unsupported, nothing has been written yet, so the bundle
					// configuration becomes an empty string rather than "{}".
					log.d("configuration exception ", e);
				} finally {
					// The stream is closed even when reading fails.
					inputStream.close();
				}

				bundleConfiguration = writer.toString();
			} catch (IOException e) {
				// The assignment above is skipped on an IOException, so the default "{}" is kept.
				log.d("configuration exception ", e);
			}
		}
		setBundleConfiguration(bundleConfiguration);
	}
}
