// Stand-in for the bundled SDK's core: a width x height, also read from text such as "Size320x50".
package galnofen.android.impl.ui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Dimension {

    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)");
    private final int width;
    private final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Dimension(String size) {
        Matcher m = SIZE.matcher(size);
        if (!m.find()) {
            throw new IllegalArgumentException("Not a size: " + size);
        }
        width = Integer.parseInt(m.group(1));
        height = Integer.parseInt(m.group(2));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
