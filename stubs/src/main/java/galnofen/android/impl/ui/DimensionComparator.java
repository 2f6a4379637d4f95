// Stand-in for the bundled SDK's core: picks the largest candidate size that fits a space.
package galnofen.android.impl.ui;

import java.util.List;

public class DimensionComparator {

    private final List<Dimension> candidates;

    public DimensionComparator(List<Dimension> candidates) {
        this.candidates = candidates;
    }

    /** Null when no candidate fits within width x height. */
    public Dimension getBestFitDimension(int width, int height) {
        Dimension best = null;
        for (Dimension d : candidates) {
            if (d.getWidth() <= width && d.getHeight() <= height
                    && (best == null || d.getWidth() * d.getHeight() > best.getWidth() * best.getHeight())) {
                best = d;
            }
        }
        return best;
    }
}
