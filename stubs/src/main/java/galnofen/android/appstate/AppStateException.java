// Stand-in for the bundled SDK's public API: base of the app state errors.
package galnofen.android.appstate;

import galnofen.android.GalnofenException;

public class AppStateException extends GalnofenException {

    public AppStateException(String message) {
        super(message);
    }
}
