/*
 * Builds a form for one database user and turns its fields into a new ConnectionUser on OK or on
 * Show Script. The caller must call setConnection, and for an edit setUser, before opening,
 * because createDialogArea fills the fields from user and databaseName. Granted roles are edited
 * in a working list that only reaches the user when the fields are read. Saving is asynchronous:
 * OK stays disabled until the server answers, and getUser returns the saved user after the dialog
 * closes with OK.
 */
package t3.eldanex.roles;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import com.google.common.base.Function;

import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import t3.utils.access.MongoRoleManager;
import t3.utils.access.model.ConnectionUser;
import t3.utils.access.model.Role;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.json.DocumentParseException;

/**
 * Adds a user to a database or edits one: name, password, custom data and granted roles. OK sends
 * the user to the server and closes the dialog once the server has taken it.
 */
class UserDialog extends BaseDialog {

	/**
	 * Offset from CLIENT_ID so it cannot clash with the standard OK and Cancel ids.
	 */
	private static final int SHOW_SCRIPT_ID = IDialogConstants.CLIENT_ID + 1;

	private final boolean isNew;
	private final MongoRoleManager userService;
	private MongoConnection connection;
	private String databaseName;
	private ConnectionUser user;
	/**
	 * Name before editing, so a renamed user can still be found on the server.
	 */
	private String oldName;

	private Text nameText;
	Text passwordText;
	/**
	 * The field's own echo character, kept package-visible next to passwordText because the toggle
	 * listener is given this dialog.
	 */
	char echoChar;
	private Text customDataText;
	private TableViewer rolesViewer;
	/**
	 * Working copy of the granted roles; the table shows this list directly.
	 */
	private final List<Role> roles = new ArrayList<>();

	UserDialog(Shell parent, boolean isNew, MongoRoleManager userService) {
		super(parent);
		this.isNew = isNew;
		this.userService = userService;
		setTitle(isNew ? "Add User" : "Edit User");
	}

	void setConnection(MongoConnection connection, String databaseName) {
		this.connection = connection;
		this.databaseName = databaseName;
	}

	void setUser(ConnectionUser user) {
		this.user = user;
		// setUser needs a non-null user, since it reads the name at once.
		this.oldName = user.getName();
	}

	ConnectionUser getUser() {
		return user;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite content = new Composite(area, SWT.NONE);
		// Three columns: label, field, then either a wider field spanning two columns, the
		// password echo toggle, or the grant and revoke buttons.
		content.setLayout(new GridLayout(3, false));
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		new Label(content, SWT.NONE).setText("User name:");
		nameText = new Text(content, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		new Label(content, SWT.NONE).setText(isNew ? "Password:" : "New password:");
		passwordText = new Text(content, SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		echoChar = passwordText.getEchoChar();
		ToolBar toolBar = new ToolBar(content, SWT.FLAT);
		ToolItem echoToggle = new ToolItem(toolBar, SWT.PUSH);
		echoToggle.setImage(IconRegistry.getIcon(IconKey.ShowPassword));
		echoToggle.addSelectionListener(new EchoToggleListener(this, echoToggle));

		Label customLabel = new Label(content, SWT.NONE);
		customLabel.setText("Custom data:");
		customLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		customDataText = new Text(content, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData customData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		customData.heightHint = 100;
		customData.widthHint = 400;
		customDataText.setLayoutData(customData);

		Label rolesLabel = new Label(content, SWT.NONE);
		rolesLabel.setText("Roles:");
		rolesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		rolesViewer = new TableViewer(content, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
		GridData rolesData = new GridData(SWT.FILL, SWT.FILL, true, true);
		rolesData.heightHint = 120;
		rolesViewer.getControl().setLayoutData(rolesData);
		rolesViewer.setContentProvider(ArrayContentProvider.getInstance());
		rolesViewer.setLabelProvider(new UserLabelProvider());

		Composite roleButtons = new Composite(content, SWT.NONE);
		roleButtons.setLayout(new GridLayout(1, true));
		roleButtons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		Button grant = new Button(roleButtons, SWT.PUSH);
		grant.setText("Grant Roles...");
		grant.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		grant.addListener(SWT.Selection, e -> grantRoles());
		Button revoke = new Button(roleButtons, SWT.PUSH);
		revoke.setText("Revoke");
		revoke.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		revoke.addListener(SWT.Selection, e -> revokeRoles());

		// Without setUser the dialog starts from an empty user in the chosen database, so a dialog
		// for a new user leaves the name blank.
		if (user == null) {
			user = new ConnectionUser("", databaseName);
		}
		nameText.setText(user.getName());
		customDataText.setText(userService.formatCustomData(user));
		roles.addAll(user.getRoles());
		rolesViewer.setInput(roles);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, SHOW_SCRIPT_ID, "Show Script", false);
		super.createButtonsForButtonBar(parent);
	}

	private void grantRoles() {
		GrantRolesDialog dlg = new GrantRolesDialog(getShell(), userService, connection, databaseName);
		dlg.setActionLabel("Grant");
		if (dlg.open() != OK) {
			return;
		}
		// Roles already in the list are skipped, so granting the same role twice adds it once.
		for (Role role : dlg.getSelectedRoles()) {
			if (!roles.contains(role)) {
				roles.add(role);
			}
		}
		rolesViewer.refresh();
	}

	private void revokeRoles() {
		// Removes every selected role from the working list; the server is not touched until OK.
		roles.removeAll(((IStructuredSelection) rolesViewer.getSelection()).toList());
		rolesViewer.refresh();
	}

	/** Builds the user from the fields; null (after telling why) when they are not valid. */
	private ConnectionUser readUser() {
		String name = nameText.getText().trim();
		if (name.isEmpty()) {
			MessageDialogs.showError(getShell(), getShell().getText(), "Please enter a user name.");
			return null;
		}
		if (isNew && passwordText.getText().isEmpty()) {
			MessageDialogs.showError(getShell(), getShell().getText(), "Please enter a password.");
			return null;
		}
		RootDocument customData;
		try {
			String text = customDataText.getText().trim();
			// An empty field is sent as "{}", so a user with no custom data still parses; only a
			// DocumentParseException is turned into a message.
			customData = userService.generateUserScript(text.isEmpty() ? "{}" : text);
		} catch (DocumentParseException e) {
			MessageDialogs.showErrorWithCause(getShell(), getShell().getText(), "The custom data is not a valid document:", e);
			return null;
		}
		ConnectionUser result = new ConnectionUser(name, databaseName);
		// The password is taken as typed; for an edit it may be empty.
		result.setPassword(passwordText.getText());
		result.setCustomData(customData);
		result.addRoles(roles);
		// Inherited roles are not editable here, so they are copied unchanged from the user the
		// dialog was opened with.
		user.getInheritedRoles().forEach(result::addInheritedRole);
		return result;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Show Script shows the command for the current fields and returns without closing. A new
		// user gets the create script, and an edit gets the rename script built with the old name.
		if (buttonId == SHOW_SCRIPT_ID) {
			ConnectionUser shown = readUser();
			if (shown != null) {
				String script = isNew ? userService.createUserScript(databaseName, shown)
						: userService.renameUserScript(databaseName, shown, oldName);
				MessageDialogs.showInformation(getShell(), getShell().getText(), script);
			}
			return;
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected void okPressed() {
		ConnectionUser edited = readUser();
		if (edited == null) {
			return;
		}
		// Disabled so a second OK cannot send the user again while the first request is running.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		Function<ConnectionUser, Void> onDone = saved -> {
			// The callbacks run later through the display's asyncExec, when the dialog may already
			// be closed; a disposed shell ends them.
			if (getShell() == null || getShell().isDisposed()) {
				return null;
			}
			user = saved;
			// Only now does the dialog close with OK, after user has become the server's copy.
			super.okPressed();
			return null;
		};
		java.util.function.Consumer<Throwable> onError = err -> {
			if (getShell() == null || getShell().isDisposed()) {
				return;
			}
			// On failure the dialog stays open with the fields intact, and OK becomes usable
			// again.
			getButton(IDialogConstants.OK_ID).setEnabled(true);
			MessageDialogs.showErrorWithCause(getShell(), getShell().getText(), "Could not save user " + edited.getName() + ":", err);
		};
		if (isNew) {
			userService.createUser(connection, databaseName, edited, onDone, onError, getShell().getDisplay()::asyncExec);
		} else {
			userService.updateUser(connection, databaseName, edited, oldName, onDone, onError, getShell().getDisplay()::asyncExec);
		}
	}
}
