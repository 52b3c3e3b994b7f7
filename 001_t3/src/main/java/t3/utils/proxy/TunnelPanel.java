/*
 * SWT form for choosing how a connection reaches its proxy. Three radio buttons, one per mode, sit
 * above a protocol combo and host and port fields, which are enabled only while the custom mode is
 * selected. setProxySettings fills the widgets from a settings object. save validates the widgets
 * and replaces the held settings. getProxySettings returns whatever the last load or save left.
 */
package t3.utils.proxy;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Form for the proxy of a connection: the global proxy settings, no proxy, or a proxy of its own.
 * Load settings with {@link #setProxySettings}, write the form back with {@link #save()} and read
 * the result with {@link #getProxySettings()}.
 */
public class TunnelPanel extends Composite {

	/**
	 * The starting value is resolved from the global proxy when the panel is built, because create
	 * copies those values for DEFAULT.
	 */
	private ProxySettings settings = ProxySettings.create(ListSetting.DEFAULT, ObjectSetting.NONE, "", 0);

	/**
	 * The array is indexed by mode ordinal, so each button lines up with its mode in values().
	 */
	private final Button[] modeButtons = new Button[ListSetting.values().length];
	private final Combo protocolCombo;
	private final Text hostText;
	private final Text portText;

	public TunnelPanel(Composite parent) {
		super(parent, SWT.NONE);
		// There are four columns so that the host row holds a label, a field, a label and a field;
		// the radio buttons and the combo span the extra columns.
		setLayout(new GridLayout(4, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		for (ListSetting mode : ListSetting.values()) {
			Button button = new Button(this, SWT.RADIO);
			button.setText(mode.getDescription());
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data.horizontalSpan = 4;
			button.setLayoutData(data);
			// Changing the mode re-enables or disables the custom fields at once.
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					updateEnabledState();
				}
			});
			modeButtons[mode.ordinal()] = button;
		}

		new Label(this, SWT.NONE).setText("Protocol:");
		protocolCombo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
		// Only HTTP and SOCKS can be picked; a direct connection is chosen with the NONE mode
		// instead.
		protocolCombo.setItems(ObjectSetting.HTTP.getText(), ObjectSetting.SOCKS.getText());
		GridData comboData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		comboData.horizontalSpan = 3;
		protocolCombo.setLayoutData(comboData);

		new Label(this, SWT.NONE).setText("Host:");
		hostText = new Text(this, SWT.BORDER);
		hostText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(this, SWT.NONE).setText("Port:");
		portText = new Text(this, SWT.BORDER);
		GridData portData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		portData.widthHint = 60;
		portText.setLayoutData(portData);

		// The widgets are filled only after they all exist, because setProxySettings touches every
		// one of them.
		setProxySettings(settings);
	}

	/** Shows the given settings; they are changed only by {@link #save()}. */
	public void setProxySettings(ProxySettings settings) {
		if (settings == null) {
			settings = ProxySettings.create(ListSetting.DEFAULT, ObjectSetting.NONE, "", 0);
		}
		this.settings = settings;
		for (ListSetting mode : ListSetting.values()) {
			modeButtons[mode.ordinal()].setSelection(mode == settings.getServerType());
		}
		// A NONE protocol is shown as HTTP so the read-only combo always has an item selected.
		protocolCombo.setText(settings.getProxyType() == ObjectSetting.NONE ? ObjectSetting.HTTP.getText() : settings.getProxyType().getText());
		hostText.setText(settings.getHost());
		// A port of 0 is shown as an empty field rather than "0".
		portText.setText(settings.getPort() == 0 ? "" : String.valueOf(settings.getPort()));
		// Without this call the fields could stay enabled after loading a non-custom mode.
		updateEnabledState();
	}

	/**
	 * Falls back to DEFAULT if no radio button is selected.
	 */
	private ListSetting selectedMode() {
		for (ListSetting mode : ListSetting.values()) {
			if (modeButtons[mode.ordinal()].getSelection()) {
				return mode;
			}
		}
		return ListSetting.DEFAULT;
	}

	/**
	 * Writes the form into the settings.
	 *
	 * @throws IllegalArgumentException if a custom proxy has no host or no valid port
	 */
	public void save() {
		// For DEFAULT and NONE the field contents are ignored. DEFAULT copies the global proxy
		// again at save time.
		ListSetting mode = selectedMode();
		if (mode != ListSetting.CUSTOM) {
			settings = ProxySettings.create(mode, ObjectSetting.NONE, "", 0);
			return;
		}
		String host = hostText.getText().trim();
		if (host.isEmpty()) {
			throw new IllegalArgumentException("Please enter the proxy host.");
		}
		int port;
		try {
			// A value of "abc" fails to parse and "70000" parses but fails the range check; in
			// both cases the exception leaves the held settings unchanged.
			port = Integer.parseInt(portText.getText().trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid proxy port: " + portText.getText());
		}
		if (port < 1 || port > 65535) {
			throw new IllegalArgumentException("Invalid proxy port: " + port);
		}
		// The combo text is mapped back to its protocol, so "SOCKS5" becomes SOCKS.
		settings = ProxySettings.create(mode, ObjectSetting.fromText(protocolCombo.getText()), host, port);
	}

	public ProxySettings getProxySettings() {
		return settings;
	}

	/**
	 * Disabled fields keep their text, so switching back to custom shows the earlier values.
	 */
	private void updateEnabledState() {
		boolean custom = selectedMode() == ListSetting.CUSTOM;
		protocolCombo.setEnabled(custom);
		hostText.setEnabled(custom);
		portText.setEnabled(custom);
	}
}
