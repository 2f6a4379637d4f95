// Stand-in for the bundled SDK's public API: a takeover is mis-configured.
package galnofen.android.takeover;

public class TakeoverConfigException extends TakeoverException {

    public TakeoverConfigException(String message) {
        super(message);
    }
}
