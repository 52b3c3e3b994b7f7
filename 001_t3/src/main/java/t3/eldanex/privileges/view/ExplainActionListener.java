/*
 * Shows an information dialog on the privilege view's shell, titled with the selected action's
 * name and holding its description. A fixed text takes the description's place when it is null or
 * empty.
 */
package t3.eldanex.privileges.view;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.access.model.ActionNode;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Explain Action entry of the privilege menu: shows what the selected action allows.
 */
class ExplainActionListener extends SelectionAdapter {
    final PrivilegeContextMenu parent;
    final IStructuredSelection selection;

    ExplainActionListener(PrivilegeContextMenu parent, IStructuredSelection selection) {
        this.parent = parent;
        this.selection = selection;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only the first selected element is read, and the selection must hold an ActionNode there
        // or the cast fails.
        ActionNode action = (ActionNode) selection.getFirstElement();
        String description = action.getDescription();
        if (description == null || description.isEmpty()) {
            description = "No description is available for this action.";
        }
        MessageDialogs.showInformation(parent.view.getShell(), "Action " + action.getName(), description);
    }
}
