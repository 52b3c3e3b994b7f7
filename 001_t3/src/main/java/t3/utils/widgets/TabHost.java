package t3.utils.widgets;

import org.eclipse.swt.graphics.Color;

/**
 * A tab content that gives its tab a color (for instance the color of its connection), or null.
 */
public interface TabHost {
    /**
     * Null means the tab has no color, and callers must allow for it.
     */
    Color getColor();
}
