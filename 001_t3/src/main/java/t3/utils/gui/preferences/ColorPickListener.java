/*
 * Handles a colour swatch button. It opens the standard colour dialog over the composite's shell
 * and, unless the user cancels (open returns null), stores the chosen colour as an int in the
 * owner's slotColors at this listener's index. It then repaints the matching swatch from that same
 * int, so the swatch and the stored value agree.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.SwtHelper;
import app.utils.gui.ColorUtils;

class ColorPickListener extends SelectionAdapter {
    final AppearancePage owner;
    final Composite composite;
    final int index;

    ColorPickListener(AppearancePage owner, Composite composite, int shortcut) {
        this.owner = owner;
        this.composite = composite;
        this.index = shortcut;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        RGB rgb = (new ColorDialog(this.composite.getShell())).open();
        if (rgb != null) {
            int color = SwtHelper.rgbToInt(rgb);
            this.owner.slotColors[this.index] = color;
            this.owner.slotSwatches[this.index].setBackground(ColorUtils.getColor(SwtHelper.intToRgb(color)));
        }

    }
}
