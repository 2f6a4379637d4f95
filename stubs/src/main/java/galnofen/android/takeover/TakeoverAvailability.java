// Stand-in for the bundled SDK's public API: how many takeovers are available, and whether pre-cached.
package galnofen.android.takeover;

public class TakeoverAvailability {

    private final int availableCount;
    private final boolean cached;

    public TakeoverAvailability(int availableCount, boolean cached) {
        this.availableCount = availableCount;
        this.cached = cached;
    }

    public TakeoverAvailability(boolean available, boolean cached) {
        this(available ? 1 : 0, cached);
    }

    public int getAvailableCount() {
        return availableCount;
    }

    public boolean isCached() {
        return cached;
    }
}
