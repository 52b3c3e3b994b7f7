/*
 * Gives each Role row in the roles list its name and one of two icons, chosen from the role's
 * type. Any other element falls back to the default text and image of ColumnLabelProvider.
 */
package t3.eldanex.roles;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.access.model.Role;
import t3.utils.access.model.RoleType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

/**
 * Shows a role by name, with the icon of a built-in or a user-defined role.
 */
class RoleLabelProvider extends ColumnLabelProvider {

	final RolesTab owner;
	RoleLabelProvider(RolesTab owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof Role) {
			return ((Role) element).getName();
		}
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof Role) {
			// Only RoleType.USER gets the custom-role icon; any other type, including a null one,
			// gets the plain role icon.
			return IconRegistry.getImage(RoleType.USER.equals(((Role) element).getType()) ? IconKey.RoleCustom : IconKey.Role);
		}
		return super.getImage(element);
	}
}
