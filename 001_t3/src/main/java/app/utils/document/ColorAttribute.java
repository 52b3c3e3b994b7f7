package app.utils.document;

import org.eclipse.swt.graphics.Color;

/**
 * A field attribute giving the foreground colour its value is shown in.
 */
public class ColorAttribute {

    /**
     * This class never disposes the colour; whoever created it owns it.
     */
    private final Color color;

    public ColorAttribute(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
