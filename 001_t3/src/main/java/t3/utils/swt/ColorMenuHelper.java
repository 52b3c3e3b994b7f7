/*
 * Passes its arguments straight to ColorMenus.createColorMenuItem and returns that call's menu
 * item, with no checks of its own.
 */
package t3.utils.swt;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Menu;

import app.utils.gui.AcceleratorMenuItem;
import t3.utils.widgets.ColorMenus;

/**
 * {@link ColorMenus#createColorMenuItem} under another name.
 */
public final class ColorMenuHelper {

    private ColorMenuHelper() {
    }

    /**
     * currentColor is a raw Supplier and goes through unchanged.
     */
    public static AcceleratorMenuItem addColorMenu(Menu parent, Consumer<Color> onColorSelect, Supplier currentColor) {
        return ColorMenus.createColorMenuItem(parent, onColorSelect, currentColor);
    }
}
