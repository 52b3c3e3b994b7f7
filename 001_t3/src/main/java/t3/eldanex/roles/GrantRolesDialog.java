/*
 * Shows the roles of one database as a check list and keeps the roles that were checked when OK
 * was pressed. The table opens empty. createDialogArea asks the role manager for the roles, and
 * both of its callbacks use asyncExec, so the list or the error is handled on the UI thread.
 * okPressed copies the checked roles into selectedRoles before the dialog closes, and
 * getSelectedRoles returns that list. After Cancel the list stays empty.
 */
package t3.eldanex.roles;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.google.common.base.Function;

import app.utils.connman.MongoConnection;
import t3.utils.access.MongoRoleManager;
import t3.utils.access.model.Role;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Lists the roles of a database (built-in and user-defined) with check boxes; the checked ones are
 * the result.
 */
class GrantRolesDialog extends BaseDialog {

	private final MongoRoleManager roleService;
	private final MongoConnection connection;
	private final String databaseName;
	/**
	 * Read only when the button bar is built, so it must be set before the dialog is opened.
	 */
	private String actionLabel = IDialogConstants.OK_LABEL;
	private CheckboxTableViewer rolesViewer;
	/**
	 * Filled only in okPressed and emptied first there, so it never keeps roles from an earlier
	 * OK.
	 */
	private final List<Role> selectedRoles = new ArrayList<>();

	GrantRolesDialog(Shell parent, MongoRoleManager roleService, MongoConnection connection, String databaseName) {
		super(parent);
		this.roleService = roleService;
		this.connection = connection;
		this.databaseName = databaseName;
		setTitle("Grant Roles");
	}

	/** The text of the button that accepts the checked roles. */
	void setActionLabel(String label) {
		this.actionLabel = label;
	}

	List<Role> getSelectedRoles() {
		return selectedRoles;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite content = new Composite(area, SWT.NONE);
		content.setLayout(new GridLayout(1, false));
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		new Label(content, SWT.NONE).setText("Roles of database " + databaseName + ":");
		rolesViewer = CheckboxTableViewer.newCheckList(content, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 300;
		data.widthHint = 350;
		rolesViewer.getControl().setLayoutData(data);
		rolesViewer.setContentProvider(ArrayContentProvider.getInstance());
		rolesViewer.setLabelProvider(new UserLabelProvider());
		// An empty input keeps the table blank until the fetched roles arrive.
		rolesViewer.setInput(new ArrayList<>());

		Function<List<Role>, Void> onLoaded = roles -> {
			getShell().getDisplay().asyncExec(() -> {
				// The dialog may be closed before the fetch ends; in that case the disposed check
				// skips the update.
				if (!rolesViewer.getControl().isDisposed()) {
					rolesViewer.setInput(roles);
				}
			});
			return null;
		};
		// Errors are shown in a message dialog unless the dialog's shell is already gone.
		roleService.fetchRoles(connection, databaseName, true, false, onLoaded,
				err -> getShell().getDisplay().asyncExec(() -> {
					if (!getShell().isDisposed()) {
						MessageDialogs.showErrorWithCause(getShell(), "Grant Roles", "Could not read roles", err);
					}
				}));
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, actionLabel, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		selectedRoles.clear();
		// Only the roles checked at the moment OK is pressed are kept, in the order the viewer
		// returns them.
		for (Object checked : rolesViewer.getCheckedElements()) {
			selectedRoles.add((Role) checked);
		}
		// Called last because closing the dialog disposes the viewer, and its checked elements
		// could not be read afterwards.
		super.okPressed();
	}
}
