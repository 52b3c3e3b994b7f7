/*
 * Sorts viewer elements into groups before the default comparison: privilege nodes by scope,
 * cluster-wide first, then database-wide, then other privileges, and every non-privilege element
 * last.
 */
package t3.eldanex.privileges.view;

import org.eclipse.jface.viewers.ViewerComparator;

class CategoryComparator extends ViewerComparator {
    final RoleEditorDialog view;

    CategoryComparator(RoleEditorDialog view) {
        this.view = view;
    }

    @Override
    public int category(Object element) {
        if (element instanceof t3.utils.access.model.PrivilegeNode) {
            t3.utils.access.model.PrivilegeNode privilegeNode = (t3.utils.access.model.PrivilegeNode) element;
            // Cluster-wide is tested first, so a privilege that reports both scopes lands in
            // category 0.
            if (privilegeNode.getPrivilege().isClusterWide())
                return 0;
            if (privilegeNode.getPrivilege().isDatabaseWide())
                return 1;
            else
                return 2;
        } else {
            return 3;
        }
    }
}
