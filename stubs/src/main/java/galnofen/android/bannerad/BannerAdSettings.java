// Stand-in for the bundled SDK's public API: per-request banner settings.
package galnofen.android.bannerad;

public class BannerAdSettings {

    private final boolean needToDelay;

    public BannerAdSettings(boolean needToDelay) {
        this.needToDelay = needToDelay;
    }

    /** True when a fetched banner is to be held back rather than shown at once. */
    public boolean isNeedToDelay() {
        return needToDelay;
    }
}
