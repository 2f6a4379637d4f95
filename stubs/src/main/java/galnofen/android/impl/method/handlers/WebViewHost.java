// Stand-in for the bundled SDK's core: the webview takeover on screen, as seen by the web content's methods.
package galnofen.android.impl.method.handlers;

import org.json.JSONObject;

public interface WebViewHost {

    void dismiss();

    void setStyle(JSONObject style);
}
