/*
 * When a tool item is selected, builds a new bordered, on-top tool shell holding a wrapping label
 * with the short text and the full text as its tooltip. It then sizes the shell, places it under
 * the item and opens it. Each selection makes a new popup.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Shows the info text of a tool item in a small popup below it, at most width pixels wide; the popup
 * closes when it loses the focus.
 */
class ToolItemInfoListener extends SelectionAdapter {
    final ToolBar toolBar;
    final String penText;
    final int width;
    final ToolItem item;
    final String fullText;

    ToolItemInfoListener(ToolBar toolBar, String penText, int width, ToolItem item, String fullText) {
        this.toolBar = toolBar;
        this.penText = penText;
        this.width = width;
        this.item = item;
        this.fullText = fullText;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Shell popup = new Shell(toolBar.getShell(), SWT.ON_TOP | SWT.TOOL | SWT.BORDER);
        FillLayout layout = new FillLayout();
        layout.marginWidth = 8;
        layout.marginHeight = 8;
        popup.setLayout(layout);
        Label label = new Label(popup, SWT.WRAP);
        label.setText(penText);
        label.setToolTipText(fullText);
        // The natural size is kept when it fits. Otherwise the size is asked again with width as
        // the hint, so the wrapped label grows taller instead of wider.
        Point size = popup.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        if (size.x > width) {
            size = popup.computeSize(width, SWT.DEFAULT);
        }
        Rectangle bounds = item.getBounds();
        // Item bounds are relative to the tool bar, so the item's bottom-left corner is converted
        // to display coordinates for the top-level popup.
        Point location = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
        popup.setBounds(location.x, location.y, size.x, size.y);
        popup.addListener(SWT.Deactivate, ev -> popup.dispose());
        popup.open();
    }
}
