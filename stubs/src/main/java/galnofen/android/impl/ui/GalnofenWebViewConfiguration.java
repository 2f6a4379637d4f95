// Stand-in for the bundled SDK's core: a webview takeover's settings from the plugin's envars ("method", "baseUrl").
package galnofen.android.impl.ui;

import galnofen.android.impl.util.StringInterpolation;

import org.json.JSONObject;

public class GalnofenWebViewConfiguration {

    private final String method;
    private final String baseUrl;
    private final GalnofenViewStyle style = new GalnofenViewStyle();
    private StringInterpolation interpolation;
    private boolean useMethodInvocation;

    public GalnofenWebViewConfiguration(JSONObject envars) {
        method = envars.optString("method", null);
        baseUrl = envars.optString("baseUrl", null);
    }

    public void setUrlStringInterpolation(StringInterpolation interpolation) {
        this.interpolation = interpolation;
    }

    public String getMethod() {
        return method;
    }

    /** The page comes from the API method unless a URL is configured. */
    public boolean shouldUseApiMethod() {
        return baseUrl == null;
    }

    /** The configured URL with {installId}-style placeholders filled in, or null. */
    public String getUrl() {
        return baseUrl == null || interpolation == null ? baseUrl : interpolation.interpolateString(baseUrl);
    }

    public GalnofenViewStyle getGalnofenViewStyle() {
        return style;
    }

    public void setUseMethodInvocation(boolean useMethodInvocation) {
        this.useMethodInvocation = useMethodInvocation;
    }

    public boolean isUseMethodInvocation() {
        return useMethodInvocation;
    }
}
