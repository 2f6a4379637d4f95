// Stand-in for the bundled SDK's public API: saving app state to the database failed.
package galnofen.android.appstate;

public class AppStateSaveFailedException extends AppStateException {

    public AppStateSaveFailedException(String message) {
        super(message);
    }
}
