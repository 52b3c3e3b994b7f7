package t3.utils.labels;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * The label parts of a table or tree element; null for a part means the viewer's default.
 */
public interface LabelSource {

    /**
     * Every part defaults to null, so an implementation overrides only the parts it changes and
     * the viewer keeps its own default for the rest.
     */
    default String getText(Object element) {
        return null;
    }

    default Image getImage(Object element) {
        return null;
    }

    default Font getFont(Object element) {
        return null;
    }

    default String getToolTipText(Object element) {
        return null;
    }

    default Color getBackground(Object element) {
        return null;
    }

    default Color getForeground(Object element) {
        return null;
    }
}
