/*
 * Connection list dialog that lets the user pick a saved connection, either to connect (OPEN mode)
 * or to return it to the caller (SELECT mode). Before the dialog opens, open() checks the
 * manager's restriction state and may run a wizard first. onConnectionsChanged and
 * isFeatureEnabled use that same state to decide which of two limit warnings the session notifier
 * shows. Export actions flatten the selection into unique connections and hand them to separate
 * export dialogs.
 */
package app.utils.connman;

import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.common.lic.account.AccountLicense;
import t3.eldanex.actions.AppWindow;
import t3.eldanex.license.notice.NoticeKind;
import t3.eldanex.license.notice.Notifier;
import t3.utils.AppLicense;
import t3.utils.Feature;
import t3.utils.Feature2;
import t3.utils.appprops.AppProperties;
import t3.utils.features.AppFeatures;
import app.utils.gui.UpsellDialogs;
import app.utils.gui.UpsellResult;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Connection Manager list dialog - select and connect to predefined MongoDB connections
 */

public class ConnectionManagerDialog extends ConnectionDialogBase {

	/**
	 * Fixed at construction and read by the button bar for the OK label and by okPressed to choose
	 * between returning a selection and connecting.
	 */
	private final ConnectionManagerMode mode;
	private final ConnectionManagerModel manager;

	/**
	 * Set only by okPressed in SELECT mode, and only when an item is selected; it stays null
	 * otherwise, so callers must null-check getSelectedConnection().
	 */
	private MongoConnectionInfo selectedConnection;

	/**
	 * Defaults to OPEN, so the OK button reads "Connect" and okPressed defers to the base class.
	 */
	public ConnectionManagerDialog(Shell parentShell, ConnectionManagerModel manager) {
		this(parentShell, manager, ConnectionManagerMode.OPEN);
	}

	public ConnectionManagerDialog(
			Shell parentShell,
			ConnectionManagerModel manager,
			ConnectionManagerMode mode)
	{
		super(parentShell, true);

		this.manager = manager;
		setBlockOnOpen(true);
		this.mode = mode;

		setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.RESIZE);
		setTitle("Connection Manager");
		setBoundsKey("ConnectionManagerWindow_");
		// The store is the manager's restriction state, the same object open() reads straight from
		// the manager.
		setStore(manager.getRestrictionState());
	}

	protected ConnectionManagerModel getManager() {
		return manager;
	}

	@Override
	protected boolean isFeatureEnabled(String parent) {
		// Shows the upsell dialog for the unrestricted-connections feature. Its result decides
		// both the notice cleanup below and the return value.
		UpsellResult r = UpsellDialogs.show(getShell(),
				"You've Used Up Your Three Free Connections",
				"The non-commercial license gives you access to all features of Studio 3T " +
						"Core for free and allows you to keep three connections active in " +
						"the Connection Manager.\n\n" +
						"If you wish to work with unlimited connections, please upgrade to a " +
						"commercial license. A commercial edition can be had for less than " +
						"the cost of a cup of good coffee per week.\n\n" +
						"Please visit " + getUpsellLink().formatHtmlLink("our licensing portal") +
						" to find out more.", Feature.MANAGE_UNRESTRICTED_NUMBER_OF_CONNECTIONS);

		// If boosted, the limit notice is cleared and the license panel is torn down. Otherwise
		// onConnectionsChanged runs again so the correct limit warning stays visible.
		if (r.wasBoosted()) {
			markConnectionLimitReached();
			removeLimitMessage();
		} else {
			onConnectionsChanged();
		}

		t3.utils.telemetry.ConnectionLogger.INSTANCE.logNonCommercialRestrictionsOnConnectionsDialogShown(parent, r.name());

		// The caller gets true only for a boosted result, so any other outcome is reported as the
		// feature being unavailable.
		return r.wasBoosted();
	}

	@Override
	protected void onConnectionsChanged() {
		// With no import permission nothing is shown. NoConnectionLimit always answers false here,
		// so unrestricted setups skip the notices entirely.
		if (!getStore().canImport()) {
			return;
		}

		Notifier notifier = AppWindow.current().getSessionState();
		// The two notice kinds are kept mutually exclusive: showing one first removes the other.
		// The hasNotice guard keeps repeated calls from stacking duplicate warnings.
		if (getStore().canExport()) {
			if (!notifier.hasNotice(NoticeKind.NON_COMMERCIAL_CONNECTION_COUNT_LIMIT_EXCEEDED)) {
				notifier.removeByKind(NoticeKind.NON_COMMERCIAL_CONNECTION_COUNT_LIMIT_REACHED);
				String message = "Your non-commercial license entitles you to save up to three connections. To work with unlimited connections please " +
						getUpsellLink().formatHtmlLink("upgrade to a commercial license") +
						".";
				notifier.showWarning(NoticeKind.NON_COMMERCIAL_CONNECTION_COUNT_LIMIT_EXCEEDED, message);
			}
		} else if (!notifier.hasNotice(NoticeKind.NON_COMMERCIAL_CONNECTION_COUNT_LIMIT_REACHED)) {
			notifier.removeByKind(NoticeKind.NON_COMMERCIAL_CONNECTION_COUNT_LIMIT_EXCEEDED);
			String message = "You have now used up the three connections enabled by the free non-commercial license. To work with unlimited connections please " +
					getUpsellLink().formatHtmlLink("upgrade to a commercial license") +
					".\n\n" +
					"A commercial edition can be had for less than the cost of a cup of good coffee per week.";
			notifier.showWarning(NoticeKind.NON_COMMERCIAL_CONNECTION_COUNT_LIMIT_REACHED, message);
		}
	}

	private Feature2 getUpsellLink() {
		// Account-based licenses link to the general purchase page; every other license type gets
		// the three-connection purchase link.
		if (AppLicense.getDefaultLicense() instanceof AccountLicense) {
			return Feature2.PurchaseUrl;
		} else {
			return Feature2.threeConnectionLimitBuy;
		}
	}

	protected void markConnectionLimitReached() {
		AppWindow.current().getSessionState().removeByKind(NoticeKind.NON_COMMERCIAL_CONNECTION_COUNT_LIMIT_REACHED);
	}

	protected void removeLimitMessage() {
		// Does nothing when the panel is null or already disposed, so calling it twice is
		// harmless.
		if (!SwtHelper.isWidgetNullOrDisposed(licenseComposite)) {
			// The parent is fetched before dispose because SWT rejects calls on a disposed widget.
			// The layout(true, true) call then lets the remaining children reclaim the freed
			// space.
			Composite p = licenseComposite.getParent();
			licenseComposite.dispose();
			p.layout(true, true);
		}
	}

	@Override
	public int open() {
		RestrictionState state = manager.getRestrictionState();

		// With NoConnectionLimit, isAnySelected is false, so the dialog opens directly. Otherwise
		// the wizard must succeed first, and cancelling it returns CANCEL without ever showing the
		// dialog.
		if (state.isAnySelected() && state.canExport()) {
			ConnectionLimitWizard wizard = new ConnectionLimitWizard();
			int count = state.getSelectedCount();
			if (!wizard.showWizard(manager, count)) {
				return CANCEL;
			}

			// After the wizard succeeds, restrictions are lifted and the list is reloaded from the
			// manager so the dialog shows the post-wizard connections.
			state.setRestricted(false);
			setConnections(manager.getConnections());
		}

		return super.open();
	}

	protected void openConnectionEditor(MongoConnectionInfo editedNode) {
		MongoConnectionInfo parent = null;

		// A null node leaves the parent null. A group node becomes the parent itself, and a plain
		// connection uses the node found for its parent id.
		if (editedNode != null) {
			if (editedNode.isGroup())
				parent = editedNode;
			else
				parent = (MongoConnectionInfo) findConnection(editedNode.getParentId());
		}

		new ImportConnectionsDialog(getShell(), getManager(), parent).open();
	}

	@Override
	protected void exportConnections() {
		List<MongoConnectionInfo> connections = getSelectedConnections();
		Map<String, MongoConnectionInfo> uniqueConnections = new LinkedHashMap<>();
		// Groups are replaced by their descendants and duplicates are dropped by key, keeping the
		// first occurrence in order. For example, selecting group G (holding A and B) and also A
		// exports A and B once each.
		for (MongoConnectionInfo connection : connections) {
			if (connection.isGroup()) {
				for (MongoConnectionInfo c : (List<MongoConnectionInfo>) ConnectionNode.findDescendants(connection, this.connections)) {
					if (!uniqueConnections.containsKey(c.getKey())) {
						uniqueConnections.put(c.getKey(), c);
					}
				}
			} else {
				if (!uniqueConnections.containsKey(connection.getKey())) {
					uniqueConnections.put(connection.getKey(), connection);
				}
			}
		}

		ExportConnectionsDialog d = new ExportConnectionsDialog(getShell(), getManager());
		d.addConnections(uniqueConnections.values());
		int ret = d.open();
		// The audit runs after the export dialog closes. It writes one entry per exported
		// connection, and each entry is marked successful only when the dialog returned OK.
		for (MongoConnectionInfo connectionInfo : uniqueConnections.values()) {
			if (AppFeatures.isAuditEnabled()) {
				AuditLogger.log(ZonedDateTime.now(), "Connection Manager", connectionInfo.getName(), "Export", ret == Window.OK);
			}
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createShowOnStartupOption(parent);

		createButton(parent, OK, mode == ConnectionManagerMode.SELECT ? "Select" : "Connect", true);
		// The Connect/Select button starts disabled, so OK cannot fire before something enables
		// it.
		getButton(OK).setEnabled(false);

		createButton(parent, CANCEL, "Close", false);
	}

	protected void createShowOnStartupOption(Composite p) {
		p.setLayoutData(LayoutDataBuilder.create()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.build());

		Button cbStartup = new Button(p, SWT.CHECK);
		cbStartup.setLayoutData(LayoutDataBuilder.create().build());
		cbStartup.setText("Show on startup");
		cbStartup.setSelection(AppProperties.getInstance().isStartupWithConnectionManager());
		cbStartup.addSelectionListener(new ShowOnStartupListener(this, cbStartup));

		Label l = new Label(p, SWT.NONE);
		l.setLayoutData(LayoutDataBuilder.create()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.build());

		// JFace counts one grid column per created button, so the checkbox and the grabbing spacer
		// label need two extra columns. The cast assumes the button bar uses a GridLayout. Unequal
		// widths let the spacer push the buttons to the right.
		GridLayout layout = (GridLayout) p.getLayout();
		layout.numColumns += 2;
		layout.makeColumnsEqualWidth = false;
	}

	@Override
	protected void okPressed() {
		// In SELECT mode a null selection leaves the dialog open, and nothing is returned.
		if (mode == ConnectionManagerMode.SELECT) {
			selectedConnection = (MongoConnectionInfo) getSelectedItem();
			if (selectedConnection != null) {
				setReturnCode(OK);
				close();
			}
		} else {
			super.okPressed();
		}
	}

	@Override
	protected void exportUri() {
		List<MongoConnectionInfo> connections = getSelectedConnections();
		// URI export acts only when exactly one connection is selected; zero or several do
		// nothing.
		if (connections.size() == 1) {
			MongoConnectionInfo selected = connections.get(0);
			ExportUriDialog exportUriDialog = new ExportUriDialog(getShell());
			exportUriDialog.setConnection(selected);
			exportUriDialog.setExporter(getManager());
			exportUriDialog.setTitle("Export URI");
			exportUriDialog.open();
		}
	}

	@Override
	protected String getStorageName() {
		return "cm";
	}

	public MongoConnectionInfo getSelectedConnection() {
		return selectedConnection;
	}

	protected AbstractConnectionManager getModel() {
		return getManager();
	}

	@Override
	protected void importConnections(ConnectionNode node) {
		// The cast assumes every node passed here is a MongoConnectionInfo; any other
		// ConnectionNode type throws ClassCastException.
		MongoConnectionInfo info = (MongoConnectionInfo) node;
		openConnectionEditor(info);
	}



}
