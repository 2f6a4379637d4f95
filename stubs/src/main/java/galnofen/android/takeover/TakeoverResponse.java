// Stand-in for the bundled SDK's public API: the game's answer to a loaded takeover.
package galnofen.android.takeover;

public class TakeoverResponse {

    private boolean showBuiltInView;

    public void showBuiltInView() {
        showBuiltInView = true;
    }

    public boolean isShowBuiltInView() {
        return showBuiltInView;
    }
}
