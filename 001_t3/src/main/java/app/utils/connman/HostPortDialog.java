/*
 * Modal dialog that edits one server address as separate host and port fields. afterCreate fills
 * the fields from the current address. okPressed checks both fields and only closes, storing a new
 * DBServerDescription, once both parse. getAddress returns the default, the value passed to
 * setAddress, or the accepted entry.
 */
package app.utils.connman;

import inet.ipaddr.HostName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.model.DBServerDescription;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

/**
 * Simple dialog for entering the host name or IP address and port
 * of a single Server
 */
@SuppressWarnings("WeakerAccess")
public class HostPortDialog extends BaseDialog {

	/**
	 * Constructs the dialog
	 *
	 * @param parent Parent window
	 */
	protected HostPortDialog(Shell parent) {
		super(parent);
	}

	/**
	 * Used to prefill the fields when no address is supplied: an empty host and port 27017.
	 */
	private DBServerDescription address = new DBServerDescription("", 27017);

	/**
	 * Sets the address that is loaded into the fields when they are populated
	 *
	 * @param address Address to load
	 */
	public void setAddress(DBServerDescription address) {
		// This takes effect on the fields only if called before afterCreate runs. A later
		// successful OK replaces it.
		this.address = address;
	}

	private Text hostField, portField;

	@Override
	protected void okPressed() {
		String host = hostField.getText();

		HostName hostName = DBServerDescription.parseHostName(host);

		// On an invalid host the error is shown and the method returns without closing, leaving
		// the stored address unchanged. The port is only checked once the host is valid.
		if (hostName == null) {
			MessageDialogs.showError(
					getShell(),
					"Error",
					"Invalid host name or IP address: '" + host + "'");
			return;
		}

		String portString = portField.getText();
		// A null result means the text is not a number in the 0-65535 range named in the error
		// message.
		Integer portNumber = DBServerDescription.parsePort(portString);

		if (portNumber == null) {
			MessageDialogs.showError(
					getShell(),
					"Error",
					"Invalid port number: '" + portString + "'. Please enter a number in valid port range [0-65535]");
			return;
		}

		// The stored host is hostName.getHost(), not the raw text, so a bracketed entry may come
		// back unbracketed. afterCreate shows it again in the bracketed form.
		address = new DBServerDescription(hostName.getHost(), portNumber);

		super.okPressed();
	}


	/**
	 * Gets the address entered in the dialog - the host name or IP address and port
	 *
	 * @return The address
	 */
	public DBServerDescription getAddress() {
		return address;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite p = (Composite) super.createDialogArea(parent);
		p.setLayoutData(LayoutDataBuilder
				.create()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.minimumSize(400, 0)
				.build());
		// Four columns hold the row "Server:", host, "Port:", port. The heading and separator each
		// span all four.
		p.setLayout(LayoutBuilder
				.create()
				.columns(4)
				.equalWidth(false)
				.marginSize(10, 5)
				.spacing(10, 10)
				.margins(0, 0, 10, 0)
				.build());

		Label l = new Label(p, SWT.NONE);
		l.setLayoutData(LayoutDataBuilder
				.create()
				.align(SWT.FILL, SWT.TOP)
				.span(4, 1)
				.grab(true, false)
				.build());
		l.setText("Enter the host name or IP address and the port:");

		Label ls = new Label(p, SWT.HORIZONTAL);
		ls.setLayoutData(LayoutDataBuilder.createEmpty()
				.span(4, 1)
				.grab(true, false)
				.margin(0, 5)
				.build());

		Label serverLabel = new Label(p, SWT.NONE);
		serverLabel.setText("Server:");
		hostField = new Text(p, SWT.BORDER);
		hostField.setLayoutData(LayoutDataBuilder
				.create()
				.align(SWT.FILL, SWT.CENTER)
				.span(1, 1)
				.grab(true, false)
				.build());

		Label portLabel = new Label(p, SWT.NONE);
		portLabel.setText("Port:");
		portField = new Text(p, SWT.BORDER);
		// The port field keeps a fixed width of 50 and does not grab, so only the host field
		// stretches when the dialog widens.
		GridData lastData = LayoutDataBuilder.create()
				.align(SWT.LEFT, SWT.CENTER)
				.size(50, SWT.DEFAULT)
				.span(1, 1)
				.grab(false, false)
				.build();
		portField.setLayoutData(lastData);

		return p;
	}

	@Override
	protected void afterCreate() {
		// Runs after createDialogArea has built the fields; called earlier, hostField and
		// portField would still be null.
		hostField.setText(address.getBracketedHost());
		portField.setText(address.getPort() + "");
	}
}
