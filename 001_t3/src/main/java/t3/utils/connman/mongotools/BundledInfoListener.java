/*
 * Click handler for the info button shown beside a disabled bundled option. It opens a popup next
 * to the toolbar explaining why that option cannot be chosen.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.gui.PopupUtils;

class BundledInfoListener extends SelectionAdapter
{
    final ToolBar toolBar;
    final ToolPanel panel;

    BundledInfoListener(ToolPanel panel, ToolBar toolBar)
    {
        this.panel = panel;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The popup's parent is the panel's shell, and its position is taken from the toolbar
        // control.
        Shell popup = PopupUtils.showPopupAtControl(
            panel.composite.getShell(),
            "This option is only available in versions of Studio 3T with bundled mongo tools.",
            200,
            200,
            toolBar
        );
        // The popup returned by the helper is made visible and given focus here.
        popup.setVisible(true);
        popup.setFocus();
    }
}
