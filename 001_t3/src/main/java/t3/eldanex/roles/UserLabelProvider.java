/*
 * Labels both the users tree and the roles table of the user dialog. A user shows its name with a
 * user icon, and a role shows "name @ db" with the role icon, for example "read @ admin". Anything
 * else falls back to the defaults.
 */
package t3.eldanex.roles;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.access.model.ConnectionUser;
import t3.utils.access.model.Role;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

/**
 * Users are shown by name, their roles as "role @ database".
 */
class UserLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof ConnectionUser) {
			return ((ConnectionUser) element).getName();
		}
		if (element instanceof Role) {
			Role role = (Role) element;
			return role.getName() + " @ " + role.getDb();
		}
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof ConnectionUser) {
			return IconRegistry.getImage(IconKey.User);
		}
		if (element instanceof Role) {
			return IconRegistry.getImage(IconKey.Role);
		}
		return super.getImage(element);
	}
}
