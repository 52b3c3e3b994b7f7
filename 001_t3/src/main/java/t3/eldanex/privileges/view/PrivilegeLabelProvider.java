/*
 * Gives tree rows their text and icon: privileges show their short string form and the
 * privilege-node icon, action nodes show their name and the action-node icon, and any other
 * element falls back to the default column label provider.
 */
package t3.eldanex.privileges.view;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

public class PrivilegeLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(Object element) {
        if (element instanceof t3.utils.access.model.PrivilegeNode)
            return ((t3.utils.access.model.PrivilegeNode) element).getPrivilege().toShortString();
        else if (element instanceof t3.utils.access.model.ActionNode)
            return ((t3.utils.access.model.ActionNode) element).getName();
        return super.getText(element);
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof t3.utils.access.model.PrivilegeNode)
            return t3.utils.access.model.PrivilegeNode.getIcon();
        else if (element instanceof t3.utils.access.model.ActionNode)
            return t3.utils.access.model.ActionNode.getIcon();
        return super.getImage(element);
    }
}
