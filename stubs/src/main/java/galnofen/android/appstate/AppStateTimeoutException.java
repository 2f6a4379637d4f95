// Stand-in for the bundled SDK's public API: the app state lock was not obtained in time.
package galnofen.android.appstate;

public class AppStateTimeoutException extends AppStateException {

    public AppStateTimeoutException(String message) {
        super(message);
    }
}
