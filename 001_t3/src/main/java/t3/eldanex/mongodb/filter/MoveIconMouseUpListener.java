/*
 * Shows the move icon's tooltip text in a popup when the mouse button is released over the icon.
 * ProjectionField attaches this listener only when the platform is not Linux.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.PopupUtils;

class MoveIconMouseUpListener extends MouseAdapter {

    // ================================================================================
    // Fields
    // ================================================================================

    final Label moveIcon;
    final ProjectionField projectionField;

    // ================================================================================
    // Constructors
    // ================================================================================

    MoveIconMouseUpListener(final ProjectionField projectionField, final Label icon) {
        this.projectionField = projectionField;
        moveIcon = icon;
    }

    // ================================================================================
    // Event Handlers
    // ================================================================================

    @Override
    public void mouseUp(final MouseEvent e) {
        // PopupUtils builds the popup shell from the row's shell, the tooltip text and the icon as
        // its anchor, with the two 200 arguments passed as given. Showing and focusing are then
        // done here, on the returned shell.
        final Shell shell = PopupUtils.showPopupAtControl(projectionField.getShell(), moveIcon.getToolTipText(), 200, 200, moveIcon);
        shell.setVisible(true);
        shell.setFocus();
    }
};
