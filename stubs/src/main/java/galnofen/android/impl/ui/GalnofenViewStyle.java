// Stand-in for the bundled SDK's core: how a webview takeover is shown.
package galnofen.android.impl.ui;

public class GalnofenViewStyle {

    private boolean scrollable;

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isScrollable() {
        return scrollable;
    }
}
