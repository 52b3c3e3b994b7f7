package t3.utils.widgets;

import java.util.function.Supplier;

import org.eclipse.swt.graphics.Color;

/**
 * A named preset color; the color is looked up each time, so it can follow the theme.
 */
public class ColorChoice {
    private final String name;
    /**
     * Called on every getColor and never cached, so a theme change shows without a new choice.
     */
    private final Supplier<Color> color;

    public ColorChoice(String name, Supplier<Color> color) {
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    /** The color, or null for the default color. */
    public Color getColor() {
        return color.get();
    }
}
