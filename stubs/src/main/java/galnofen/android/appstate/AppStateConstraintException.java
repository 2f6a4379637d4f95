// Stand-in for the bundled SDK's public API: an app state row-count, name-size or value-size limit exceeded.
package galnofen.android.appstate;

public class AppStateConstraintException extends AppStateException {

    public AppStateConstraintException(String message) {
        super(message);
    }
}
