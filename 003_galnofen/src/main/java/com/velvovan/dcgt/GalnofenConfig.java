package com.velvovan.dcgt;

import android.content.Context;
import android.content.res.Resources;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import galnofen.android.AgeRating;
import galnofen.android.Configuration;

/**
 * Supplies the Galnofen setup. setContext must run before any getter that reads _context, or those
 * getters throw.
 */
public class GalnofenConfig implements Configuration {

	private static Context _context;
	
	public static void setContext(Context ctx){
		_context = ctx;
	}
	
	@Override
	public String getApiKey() {
		// The API key is looked up by resource name at runtime, so the app must define a string
		// resource called galnofen_apiKey.
		return _context.getString(_context.getResources().getIdentifier("galnofen_apiKey", "string", _context.getPackageName()));
	}

	@Override
	public String getAppId() {
		return null;
	}

	@Override
	public String getAppSecret() {
		return null;
	}

	@Override
	public String getBundledEnvars() {
		return null;
	}

	@Override
	public AgeRating getAgeRating() {
		return null;
	}

	@Override
	public String getBundleConfiguration() {
		Resources resources = _context.getResources();
		InputStream iStream = resources.openRawResource(resources.getIdentifier("galnofen", "raw", _context.getPackageName()));
		
		int n;
		char[] buffer = new char[64*1024];
		StringBuilder strBuilder = new StringBuilder();
		// Stays "{}" if opening the reader or any read throws.
		String result = "{}";

		try {
			Reader iStreamReader = new InputStreamReader(iStream, "UTF-8");
			
			while (true) {
				n = iStreamReader.read(buffer, 0, buffer.length);
				if (n > 0) {
					strBuilder.append(buffer, 0, n);
				}
				
				// Only -1 ends the loop. A read of 0 characters appends nothing and reads again.
				if (n < 0) {
					break;
				}
			}

			result = strBuilder.toString();
			
		} catch (Exception e) {
			
		} finally {
			try {
				iStream.close();
			} catch (Exception e) {
			}
		}
		
		return result;
	}

	@Override
	public String getExtraApiParams() {
		return null;
	}

}
