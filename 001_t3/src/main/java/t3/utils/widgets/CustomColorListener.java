/*
 * On selection, opens a ColorDialog on the menu's shell and presets it from whatever the supplier
 * returns at that moment. When the user confirms, the chosen color goes to the consumer;
 * cancelling calls nothing.
 */
package t3.utils.widgets;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Menu;

import app.utils.gui.ColorUtils;

/**
 * Lets the user pick any color, starting from the current one, and hands it to the consumer.
 */
class CustomColorListener extends SelectionAdapter {
    final Menu colorsMenu;
    final Supplier currentColor;
    final Consumer<Color> onColorSelect;

    CustomColorListener(Menu colorsMenu, Supplier currentColor, Consumer<Color> onColorSelect) {
        this.colorsMenu = colorsMenu;
        this.currentColor = currentColor;
        this.onColorSelect = onColorSelect;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        ColorDialog dialog = new ColorDialog(colorsMenu.getShell());
        // The supplier is raw and may be null, so its value is checked by type. A Color or an RGB
        // presets the dialog, and anything else, including null, leaves the dialog's own starting
        // color.
        Object current = currentColor == null ? null : currentColor.get();
        if (current instanceof Color) {
            dialog.setRGB(((Color) current).getRGB());
        } else if (current instanceof RGB) {
            dialog.setRGB((RGB) current);
        }
        RGB rgb = dialog.open();
        // open() returns null when the dialog is cancelled, so the consumer runs only on a
        // confirmed choice, getting the Color that ColorUtils gives for the RGB.
        if (rgb != null) {
            onColorSelect.accept(ColorUtils.getColor(rgb));
        }
    }
}
