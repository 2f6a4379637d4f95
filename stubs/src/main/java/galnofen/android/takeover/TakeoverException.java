// Stand-in for the bundled SDK's public API: a takeover failed.
package galnofen.android.takeover;

import galnofen.android.GalnofenException;

public class TakeoverException extends GalnofenException {

    public TakeoverException(String message) {
        super(message);
    }
}
