/*
 * Hosts the preference pages as tabs in one dialog; the static open methods reuse an already open
 * instance instead of creating a second one. createDialogArea builds every page's control, then
 * create calls refresh on each page and selects the requested tab, so pages fill their widgets
 * only after all controls exist. On OK, every page's performOk runs, then every page's validate.
 * The properties are saved and the dialog closes only when all of these return null; otherwise the
 * affected page is shown with its message and the dialog stays open.
 */
package t3.utils.gui.preferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.license.LicenseManager2;
import app.veltavio.SqlFormat;
import t3.utils.AppLicense;
import t3.utils.Feature;
import t3.utils.connman.mongotools.MongoToolsPage;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.appprops.AppProperties;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;

public class PreferencesDialog extends BaseDialog {
	private final LicenseType userLicenseType;
	
	/**
	 * Both the tab order and the order in which OK processes pages follow insertion order in
	 * createDialogArea.
	 */
	private final List<PageEntry> pages = new ArrayList<>();
	TabContainer pageList;
	private final MongoToolKind initialPageId;

	private GeneralPreferencesPage generalPage;
	/**
	 * Null unless AppLicense reports the ORACLE_DB feature; open checks it before preselecting a
	 * driver.
	 */
	private DriverPreferencesPage driverPage;

	/**
	 * Set while a dialog started by open is showing, and cleared when open returns.
	 */
	private static PreferencesDialog instance;

	private PreferencesDialog(Shell shell, LicenseType userLicenseType, MongoToolKind initialPageId) {
		super(shell);
		this.initialPageId = initialPageId;
		this.userLicenseType = userLicenseType;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Preferences");
		newShell.setMinimumSize(SwtHelper.scaleX(400), SwtHelper.scaleY(200));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons
		createButton(parent, IDialogConstants.OK_ID, "OK", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}
	
	@Override
    protected Button getButton(final int id) {
        return super.getButton(id);
    }
	
	@Override
	public void create() {
		super.create();
		refreshContents();
		// The tool kinds INTELLISHELL, MONGORESTORE and MONGODUMP have no page of their own. They
		// select the MONGOTOOLS tab and tell that page which mode to show.
		if (initialPageId != null) {
			for (int i = 0; i < pages.size(); i++) {
				PageEntry e = pages.get(i);
				if (e.pageId.equals(initialPageId)) {
					pageList.setSelection(i);
				} else if (e.pageId.equals(MongoToolKind.MONGOTOOLS)
						&& (initialPageId.equals(MongoToolKind.INTELLISHELL)
								|| initialPageId.equals(MongoToolKind.MONGORESTORE)
								|| initialPageId.equals(MongoToolKind.MONGODUMP)
									)) {
					pageList.setSelection(i);
					((MongoToolsPage) e.page).selectMode(initialPageId);
				}
			}
		}
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(
				LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).spacing(10, 10).margins(10, 10).create());

		pageList = new TabContainer(container, false);
		pageList.setLayoutData(
				LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

		generalPage = new GeneralPreferencesPage();
		pages.add(new PageEntry(MongoToolKind.GENERAL, generalPage));
		pages.add(new PageEntry(MongoToolKind.APPEARANCE, new AppearancePage()));
		pages.add(new PageEntry(MongoToolKind.MONGOTOOLS, new MongoToolsPage()));
		// The JDBC drivers page only exists when the license has the ORACLE_DB feature.
		if (AppLicense.hasFeature(Feature.ORACLE_DB)) {
			driverPage = new DriverPreferencesPage();
			pages.add(new PageEntry(MongoToolKind.JDBC_DRIVERS, driverPage));
		}
		pages.add(new PageEntry(MongoToolKind.LEGACY_UUID, new UuidEncodingPage()));
		pages.add(new PageEntry(MongoToolKind.BACKGROUND, new ParallelOperationsPanel()));
		pages.add(new PageEntry(MongoToolKind.NETWORK, new ProxySettingsPage()));
		pages.add(new PageEntry(MongoToolKind.PASSWORDS, new PasswordsPage()));
		pages.add(new PageEntry(MongoToolKind.UPDATES, new UpdatesPreferencesPanel(userLicenseType)));

		for (PageEntry e : pages) {
			// Each page builds its control inside the tab container. The control is kept in the
			// entry so that later messages can switch to that tab.
			e.control = e.page.createControl(pageList);
			pageList.addItem(e.pageId.getName(), e.control);
			if (e.pageId.equals(initialPageId)) {
				pageList.selectControl(e.control);
			}
		}

		// Keyboard switching between tabs, handled by TabNavigationListener.
		container.addKeyListener(new TabNavigationListener(this));

		return container;
	}

	protected void refreshContents() {
		for (PageEntry e : pages) {
			e.page.refresh();
		}
	}

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}

	@Override
	protected void okPressed() {
		// Two passes run: all performOk calls first, then all validate calls. The first non-null
		// result selects that page, shows its message and stops, leaving the dialog open; pages
		// earlier in the list have already applied their values by then.
		try {
			for (PageEntry e : pages) {
				ApplyResult ar = e.page.performOk();
				if (ar != null) {
					showPageMessage(e.control, ar);
					return;
				}
			}

			for (PageEntry e : pages) {
				ApplyResult ar = e.page.validate();
				if (ar != null) {
					showPageMessage(e.control, ar);
					return;
				}
			}

			// The properties are saved once, only after every page has applied and validated
			// without returning a message.
			AppProperties.getInstance().save();

			super.okPressed();
		} catch (Exception e) {
			Logger.error(e);
			MessageDialogs.showErrorFromException(getShell(), "Error", e);
		}
	}

	/**
	 * Switches to the page's tab before showing the message, then runs the result's optional
	 * follow-up action.
	 */
	private void showPageMessage(Composite control, ApplyResult msg) {
		pageList.selectControl(control);
		MessageDialogs.showInformation(getShell(), msg.title, msg.description);
		if (msg.action != null) {
			msg.action.run();
		}
	}

	public static void open(Shell shell, MongoToolKind initialPageId) {
		open(shell, initialPageId, null);
	}
	
	// the optional SQL format preselects the matching JDBC driver
	public static void open(Shell shell, MongoToolKind initialPageId, SqlFormat format) {
		LicenseManager2 licMgr = new LicenseManager2();
		// Whether the best license is commercial decides the license type passed to the updates
		// page.
		LicenseType licType = licMgr.getBestLicense().isCommercial() ? LicenseType.CommercialLicenseUser : LicenseType.NonCommercialLicenseUser;
		
		// A second call while the dialog is open only activates the existing shell; the requested
		// page and format are ignored.
		if (instance != null) {
			instance.getShell().setActive();
			return;
		}
		if (SwtHelper.isWidgetNullOrDisposed(shell)) {
			return;
		}

		instance = new PreferencesDialog(shell, licType, initialPageId);

		instance.create();

		// Driver preselection runs after create, so the driver page's controls exist. It happens
		// only when the requested page is JDBC_DRIVERS and that page was built; formats other than
		// the listed ones leave the selection as it is.
		if (format != null && initialPageId.equals(MongoToolKind.JDBC_DRIVERS) && instance.driverPage != null) {
			switch (format) {
			case DB2:
				instance.driverPage.selectDb2();
				break;
			case ORACLE:
			case ORACLE_12C:
				instance.driverPage.selectOracle();
				break;
			case SYBASE:
				instance.driverPage.selectSybase();
				break;
				
			}
		}
		try {
			instance.open();
		} finally {
			// Cleared even when open throws, so a later call can create a new dialog.
			instance = null;
		}
	}
}
