/*
 * Frees the bold Font that CrumbView creates once the crumb's container is disposed, because a
 * Font made with new Font is not released along with the widgets.
 */
package app.utils.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;

class FontDisposer implements DisposeListener {
    final Font font;
    final CrumbView view;

    FontDisposer(CrumbView view, Font font) {
        this.view = view;
        this.font = font;
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        this.font.dispose();
    }

}
