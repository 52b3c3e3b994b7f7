/*
 * Builds an SWT form of SSH tunnel fields backed by a settings object: showSettings copies
 * settings into the widgets, save reads the widgets into a new copy and replaces the field only
 * when the port is valid, and the enable helpers grey out fields for a disabled tunnel or the
 * other auth mode. Combo items follow the enum's declaration order, so combo indices and ordinals
 * are used interchangeably. Stored secrets are not shown in the text fields; only a hint marks
 * that one exists.
 */
package t3.utils.ssh;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Form for the SSH tunnel settings of a connection: whether a tunnel is used, the SSH server, the
 * user and how the user authenticates. Load settings with {@link #setAdvancedSettings}, write the
 * form back with {@link #save()} and read them with {@link #getAdvancedSettings()}.
 */
public class SshPanel extends Composite {

	/**
	 * Starts as default settings so the form has something to show before any are loaded;
	 * showSettings and save replace it rather than change it in place.
	 */
	private SshSettings settings = new SshSettings();

	private final Button enabledCheckbox;
	private final Composite details;
	private final Text hostText;
	private final Text portText;
	private final Text userText;
	private final Combo modeCombo;
	private final Text passwordText;
	private final Text keyPathText;
	private final Button browseButton;
	private final Button passphraseCheckbox;
	private final Text passphraseText;

	public SshPanel(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		enabledCheckbox = new Button(this, SWT.CHECK);
		enabledCheckbox.setText("Use SSH tunnel to connect");
		enabledCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEnabledState(enabledCheckbox.getSelection());
			}
		});

		details = new Composite(this, SWT.NONE);
		// Four grid columns: label, wide field, label, narrow port field on the address row; later
		// rows span 3, or 2 plus the browse button, after their label to fill the width.
		details.setLayout(new GridLayout(4, false));
		details.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		label("SSH address:");
		hostText = new Text(details, SWT.BORDER);
		hostText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label("Port:");
		portText = new Text(details, SWT.BORDER);
		GridData portData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		portData.widthHint = 60;
		portText.setLayoutData(portData);

		label("SSH user name:");
		userText = new Text(details, SWT.BORDER);
		userText.setLayoutData(span(3));

		label("SSH auth mode:");
		modeCombo = new Combo(details, SWT.READ_ONLY | SWT.DROP_DOWN);
		// Items are added in values() order, which select(ordinal()) in showSettings and the index
		// lookups in save and updateModeControls depend on.
		for (LocalizedEnum mode : LocalizedEnum.values()) {
			modeCombo.add(mode.getUserString());
		}
		modeCombo.setLayoutData(span(3));
		modeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateModeControls();
			}
		});

		label("SSH password:");
		passwordText = new Text(details, SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(span(3));

		label("Private key:");
		keyPathText = new Text(details, SWT.BORDER);
		keyPathText.setLayoutData(span(2));
		browseButton = new Button(details, SWT.PUSH);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setText("Select SSH Private Key");
				// open returns null when the dialog is cancelled, leaving the current path.
				String path = dialog.open();
				if (path != null) {
					keyPathText.setText(path);
				}
			}
		});

		passphraseCheckbox = new Button(details, SWT.CHECK);
		passphraseCheckbox.setText("Passphrase:");
		passphraseCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateModeControls();
			}
		});
		passphraseText = new Text(details, SWT.BORDER | SWT.PASSWORD);
		passphraseText.setLayoutData(span(3));

		// Not setAdvancedSettings: subclasses extend updateEnabledState with fields they set only
		// after this constructor.
		showSettings(settings);
	}

	private void label(String text) {
		new Label(details, SWT.NONE).setText(text);
	}

	private static GridData span(int columns) {
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.horizontalSpan = columns;
		return data;
	}

	/** Shows the given settings; they are changed only by {@link #save()}. */
	public void setAdvancedSettings(SshSettings settings) {
		showSettings(settings);
		// Runs after showSettings has replaced this.settings, so the state follows the loaded
		// values, and lets subclass overrides of updateEnabledState take part.
		updateEnabledState(this.settings.isEnabled());
	}

	private void showSettings(SshSettings settings) {
		// A null argument shows defaults rather than failing.
		this.settings = settings == null ? new SshSettings() : settings;
		enabledCheckbox.setSelection(this.settings.isEnabled());
		hostText.setText(this.settings.getHost());
		portText.setText(String.valueOf(this.settings.getPort()));
		userText.setText(this.settings.getUser());
		modeCombo.select(this.settings.getMode().ordinal());
		// The secret never goes into the widget; the grey placeholder "(saved)" stands in for it.
		passwordText.setText("");
		passwordText.setMessage(this.settings.getPassword().isNotEmpty() ? "(saved)" : "");
		keyPathText.setText(this.settings.getPrivateKeyPath());
		passphraseCheckbox.setSelection(this.settings.isUsePrivateKeyPassword());
		passphraseText.setText("");
		passphraseText.setMessage(this.settings.getPrivateKeyPassword().isNotEmpty() ? "(saved)" : "");
		enableDetails(this.settings.isEnabled());
	}

	public void setConnectionInfo(SshSettings settings) {
		setAdvancedSettings(settings);
	}

	/**
	 * Writes the form into the settings. An empty password field keeps the saved password.
	 *
	 * @throws IllegalArgumentException if the port is not a number from 1 to 65535
	 */
	public void save() {
		// Works on a copy and assigns it to settings only at the end, so a port error thrown below
		// leaves the previous settings untouched.
		SshSettings result = new SshSettings(settings);
		result.setEnabled(enabledCheckbox.getSelection());
		result.setValue(hostText.getText().trim());
		int port;
		try {
			// Example: " 22 " trims to 22 and passes; "abc" fails parsing and "0" or "70000" fail
			// the range check, each as IllegalArgumentException.
			port = Integer.parseInt(portText.getText().trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid SSH port: " + portText.getText());
		}
		if (port < 1 || port > 65535) {
			throw new IllegalArgumentException("Invalid SSH port: " + port);
		}
		result.setIntValue(port);
		result.setStringValue(userText.getText().trim());
		// With nothing selected the index is -1; max turns it into 0, PASSWORD.
		result.setMode(LocalizedEnum.values()[Math.max(0, modeCombo.getSelectionIndex())]);
		if (!passwordText.getText().isEmpty()) {
			result.setPassword(passwordText.getText().toCharArray());
		}
		result.setUri(keyPathText.getText().trim());
		result.setFlag(passphraseCheckbox.getSelection());
		// Same rule as the password: an empty passphrase field keeps the stored passphrase.
		if (!passphraseText.getText().isEmpty()) {
			result.setPrivateKeyPassword(passphraseText.getText().toCharArray());
		}
		settings = result;
	}

	public void commit() {
		save();
	}

	public SshSettings getAdvancedSettings() {
		return settings;
	}

	public SshSettings getSshSettings() {
		return getAdvancedSettings();
	}

	public boolean isTunnelEnabled() {
		return enabledCheckbox.getSelection();
	}

	/** Enables the SSH fields when the tunnel is used. */
	protected void updateEnabledState(boolean enabled) {
		enableDetails(enabled);
	}

	private void enableDetails(boolean enabled) {
		// Every child of details, labels included, is switched together; updateModeControls then
		// narrows the enabled set to the chosen mode.
		for (Control control : details.getChildren()) {
			control.setEnabled(enabled);
		}
		// When disabling, no mode check is needed since everything is already off.
		if (enabled) {
			updateModeControls();
		}
	}

	private void updateModeControls() {
		boolean enabled = enabledCheckbox.getSelection();
		// Reads the checkbox rather than a parameter so the selection listeners can call it alone;
		// e.g. tunnel on with PRIVATE_KEY enables key path, browse and passphrase checkbox,
		// disables the password, and enables the passphrase text only if its box is ticked.
		boolean key = modeCombo.getSelectionIndex() == LocalizedEnum.PRIVATE_KEY.ordinal();
		passwordText.setEnabled(enabled && !key);
		keyPathText.setEnabled(enabled && key);
		browseButton.setEnabled(enabled && key);
		passphraseCheckbox.setEnabled(enabled && key);
		passphraseText.setEnabled(enabled && key && passphraseCheckbox.getSelection());
	}
}
