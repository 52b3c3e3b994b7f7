package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.PopupUtils;

/**
 * Non-Linux only: releasing the mouse on the move icon of a rule or group shows the icon's tooltip
 * text in a popup, since the icon is meant to be dragged rather than clicked.
 */
class MoveIconListener extends MouseAdapter {
    final Composite owner;

    MoveIconListener(Composite owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // Attach this only to Label icons; any other widget fails this cast.
        Label moveIcon = (Label) e.widget;
        Shell shell = PopupUtils.showPopupAtControl(owner.getShell(), moveIcon.getToolTipText(), 200, 200, moveIcon);
        shell.setVisible(true);
        // The popup gets the focus as soon as it is visible.
        shell.setFocus();
    }
}
