// Stand-in for the bundled SDK's public API: an app state restore failed.
package galnofen.android.appstate;

public class AppStateRestoreFailedException extends AppStateException {

    public AppStateRestoreFailedException(String message) {
        super(message);
    }
}
