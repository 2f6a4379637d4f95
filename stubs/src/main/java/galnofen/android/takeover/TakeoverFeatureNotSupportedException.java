// Stand-in for the bundled SDK's public API: the plugin does not serve the requested feature.
package galnofen.android.takeover;

public class TakeoverFeatureNotSupportedException extends TakeoverException {

    public TakeoverFeatureNotSupportedException(String message) {
        super(message);
    }
}
