// Stand-in for the bundled SDK's public API: content loaded but the game did not call showBuiltInView().
package galnofen.android.takeover;

public class TakeoverShowNotCalledException extends TakeoverException {

    public TakeoverShowNotCalledException(String message) {
        super(message);
    }
}
