/*
 * Keeps the dialog's edit and remove buttons in step with the tree selection, recomputing both on
 * every selection change.
 */
package t3.eldanex.privileges.view;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class SelectionEnablementListener implements ISelectionChangedListener {
    final RoleEditorDialog view;

    SelectionEnablementListener(RoleEditorDialog view) {
        this.view = view;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent e) {
        // In VIEW_2_6 mode the buttons are left untouched, in whatever state they already had.
        if (view.mode == RoleEditorMode.VIEW_2_6)
            return;

        IStructuredSelection selection = (IStructuredSelection) view.viewer.getSelection();
        // Edit needs exactly one privilege, and remove needs a non-empty selection made only of
        // privileges. Two privileges plus one action enables neither button.
        boolean editEnabled = selection.size() == 1 && selection.getFirstElement() instanceof t3.utils.access.model.PrivilegeNode;
        boolean removeEnabled = !selection.isEmpty();
        // removal is only allowed when every selected element is a privilege
        for (Object object : selection.toList()) {
            removeEnabled = removeEnabled && object instanceof t3.utils.access.model.PrivilegeNode;
            if (!removeEnabled)
                break;
        }
        view.editButton.setEnabled(editEnabled);
        view.removeButton.setEnabled(removeEnabled);
    }
}
