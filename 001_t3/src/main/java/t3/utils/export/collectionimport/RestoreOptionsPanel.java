/*
 * Abstract base for a mongorestore options panel: createOptions fills three insertion-ordered maps
 * (general, user, oplog) with option objects, createOptionsPanel builds a control for each and
 * restores selections saved in the first source settings unit, and the get*Args methods turn
 * selected options into command arguments. Each option carries a selection listener that re-runs
 * refreshEnabledStates, where each option's isAvailable decides whether it is enabled, and then
 * markModified, which stars the title once. Subclasses supply the source settings and say whether
 * user restore, oplog replay and gzip are supported. createOptions must run before
 * createOptionsPanel or refreshEnabledStates, since both read the option fields it assigns.
 */
package t3.utils.export.collectionimport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.MongoConnection;
import app.utils.gui.Closable;
import app.utils.gui.OptionBase;
import app.utils.gui.ValueOptionBase;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.swt.dock.DockItem;
import t3.utils.al.tabs.ManagedPanel;
import t3.tools.RestoreTool;
import t3.f.scheduling.Refreshable;
import t3.f.scheduling.TaskController;
import t3.f.scheduling.TaskToolbar;
import t3.f.scheduling.UnsavedChangesDialog;
import t3.utils.CommandArgument;
import t3.utils.FocusableControl;
import t3.utils.export.importunit.BsonImportUnit;

public abstract class RestoreOptionsPanel extends ManagedPanel implements Refreshable, FocusableControl, Closable{

    protected String restorePath;
    /**
     * Supplies supportsFlag to every option's isAvailable; while it is null, every RestoreOption
     * and RestoreValueOption reports itself unavailable.
     */
    protected RestoreTool permissions;
    protected TaskToolbar restoreTarget;
    /**
     * Becomes true on the first markModified, which keeps the title from getting more than one
     * star; checkUnsaved only prompts while it is true.
     */
    protected boolean modified;
    protected DockItem titleItem;
    protected TaskController confirmDialogData;
    protected ConnectionTreeWidget connectionSource;

    /**
     * Declared as HashMap but built as LinkedHashMap, so iteration, and with it control order and
     * argument order, follows insertion order.
     */
    protected final HashMap<String, OptionBase> generalOptions = new LinkedHashMap<String, OptionBase>();
    protected final HashMap<String, OptionBase> oplogOptions = new LinkedHashMap<String, OptionBase>();
    protected final HashMap<String, OptionBase> userOptions = new LinkedHashMap<String, OptionBase>();

    /**
     * Held in fields as well as in the maps because the isAvailable overrides read each other's
     * selection through these fields.
     */
    protected RestoreOption restoreUsersOption = null;
    protected RestoreOption oplogReplayOption = null;
    protected RestoreValueOption oplogLimitOption = null;    
    
    protected RestoreOptionsPanel(final Composite parent, final MongoConnection conn) {
	super(parent, SWT.NONE, conn);
    }

    /**
     * Creates the connection tree; only when a server id is given does it select that connection
     * and pass it to onConnectionChanged.
     */
    protected final void initConnection(final Composite parent, final UUID serverId) {
	this.connectionSource = ConnectionTreeWidget.create(parent);
	if (serverId != null) {
	    this.connectionSource.selectConnection(serverId);
	    this.onConnectionChanged(this.connectionSource.getConnection());
	}
    }

    /**
     * markModified dereferences this item, so it must be set before any selection or refresh
     * reaches markModified.
     */
    void setTitleItem(final DockItem titleItem) {
	this.titleItem = titleItem;
    }

    /**
     * Returns null when the connection tree has not been created yet or holds no connection.
     */
    protected final UUID getConnectionUuid() {
	if (this.connectionSource == null) {
	    return null;
	}
	final MongoConnection con = this.connectionSource.getConnection();
	if (con == null) {
	    return null;
	}
	return con.getServerId();
    }

    protected void createOptions() {
	addGeneralOption(new RestoreOption(this, 
		"--drop",
		"Drop collection before import",
		"Before restoring the collections from the dumped backup, drops the collections from the target database. --drop does not "
		+ "drop collections that are not in the backup.\n\n"
		+ "When the restore includes the admin database, mongorestore with --drop removes all user credentials and replaces them with "
		+ "the users defined in the dump file. Therefore, in systems with authorization enabled, mongorestore must be able to "
		+ "authenticate to an existing user and to a user defined in the dump file. If mongorestore can\u2019t authenticate to "
		+ "a user defined in the dump file, the restoration process will fail, leaving an empty database.\n", 
		false));

	addGeneralOption(new RestoreOption(this, 
		"--keepIndexVersion", 
		"Don't update index version", 
		"Prevents mongorestore from upgrading the index to the latest version during the restoration process.", 
		false));

	addGeneralOption(new RestoreOption(this, 
		"--noIndexRestore", 
		"Don't restore indexes", 
		"Prevents mongorestore from restoring and building indexes as specified in the corresponding mongodump output",
		false));

	addGeneralOption(new RestoreOption(this, 
		"--noOptionsRestore", 
		"Don't restore collection options", 
		"Prevents mongorestore from setting the collection options, such as those specified by the collMod database command, "
		+ "on restored collections.\n", 
		false));

	addGeneralOption(new RestoreOption(this, 
		"--maintainInsertionOrder", 
		"Preserve order of documents during restoration", 
		"If specified, mongorestore inserts the documents in the order of their appearance in the input source, "
		+ "otherwise mongorestore may perform the insertions in an arbitrary order.", 
		false));

	addGeneralOption(new RestoreOption(this, 
		"--stopOnError", 
		"Stop restoring if an error is encountered on insert", 
		"Forces mongorestore to halt the restore when it encounters an error.", 
		false));

	addGeneralOption(new RestoreOption(this, 
		"--bypassDocumentValidation", 
		"Bypass document validation during the operation", 
		"New in mongorestore version 3.2.1.\n\n"
		+ "Enables mongorestore to bypass document validation during the operation. This lets you insert documents that do not "
		+ "meet the validation requirements.", 
		false));

	addUserOption(this.restoreUsersOption = new RestoreUsersOption(this, 
		"--restoreDbUsersAndRoles", 
		"Restore user and role definitions for selected databases", 
		"Restore user and role definitions for all fully selected databases if the dump was created with the --dumpDbUsersAndRoles flag.\n\n"
		+ "This option is incompatible with --oplogReplay.", 
		false));

	this.oplogReplayOption = new OplogReplayOption(this, 
		"--oplogReplay", 
		"Replay oplog for point-in-time restore", 
		"After restoring the database dump, replays the oplog entries from the oplog.bson file located in the top "
		+ "level of the dump directory. This will restore the database to the point-in-time backup captured with the "
		+ "mongodump --oplog command.\n\n"
		+ "This option is incompatible with --restoreDbUsersAndRoles.", 
		false);
	
	
	this.oplogLimitOption = new OplogLimitOption(this, 
            "--oplogLimit", 
            "Only include oplog entries before the provided Timestamp", 
            "Prevents mongorestore from applying oplog entries with timestamp newer than or equal to <timestamp>. "
            + "Specify <timestamp> values in the form of <seconds>[:<ordinal>], "
            + "where <seconds> is the seconds since the UNIX epoch, and <ordinal> represents "
            + "a counter of operations in the oplog that occurred in the specified second.\n\n"
            + "You must use --oplogLimit in conjunction with the --oplogReplay option.", 
            false);
        // Each failing check returns its message, and a value passing all checks returns an empty
        // string. The trailing-colon check is needed because String.split drops trailing empty
        // strings, so "12:" would split to ["12"] and pass. Examples: "12:5" passes, "0" fails the
        // seconds check, "1:2:3" fails the form check, and an empty value or seconds beyond the
        // int range fail through NumberFormatException.
        this.oplogLimitOption.setValidator(value -> {
            value = value.trim();
            if (value.endsWith(":")) {
                return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
            }
            final List<String> elements = Arrays.asList(value.trim().split(":"));
            try {
                List<Integer> nums = elements.stream().map(Integer::valueOf).collect(Collectors.toList());
                if (nums.isEmpty() || nums.size() > 2) {
                    return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
                }
                if (nums.get(0).intValue() <= 0) {
                    return "--oplogLimit: <seconds> since UNIX epoch must be greater than 0";
                }
                if (nums.size() > 1 && nums.get(1).intValue() <= 0) {
                    return "--oplogLimit: <ordinal> must be greater than 0";
                }
            } catch (final NumberFormatException e) {
                return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
            }
            return "";
        });
        // Each edit of the limit text calls updateDisplay, which fires a state change for the
        // panel.
        this.oplogLimitOption.addModifyListener(e -> updateDisplay());
        // The replay option is added before the limit option, so it comes first both on screen and
        // in getOplogArgs.
        this.addOplogOption(oplogReplayOption);
        this.addOplogOption(oplogLimitOption);
	
    }

    /**
     * Stores the option under its flag name, so a later option with the same flag would replace
     * the earlier one, and attaches a listener that refreshes enabled states and marks the panel
     * modified.
     */
    protected void addGeneralOption(final OptionBase opt) {
	generalOptions.put(opt.optionName, opt);
	
	opt.addSelectionListener(new UsersSelectionRefresher(this));
    }

    protected void addUserOption(final OptionBase opt) {
	userOptions.put(opt.optionName, opt);
	
	opt.addSelectionListener(new RestoreSelectionRefresher(this));
    }

    protected void addOplogOption(final OptionBase opt) {
	oplogOptions.put(opt.optionName, opt);
	
	opt.addSelectionListener(new OplogSelectionRefresher(this));
    }

    /**
     * Mutual exclusion lives in the isAvailable overrides: selecting --oplogReplay makes
     * --restoreDbUsersAndRoles unavailable and the reverse, and --oplogLimit is enabled only while
     * --oplogReplay is selected.
     */
    protected void refreshEnabledStates() {
	allOptions().forEach(opt -> opt.setEnabled(opt.isAvailable()));
    }

    protected abstract boolean supportsUserRestore();

    protected abstract boolean supportsOplogReplay();

    protected abstract boolean supportsGzip();

    protected Stream<OptionBase> allOptions() {
	return Stream.of(generalOptions.values(), userOptions.values(), oplogOptions.values()).flatMap(c -> c.stream());
    }

    /**
     * Collects the arguments of selected general options in map order and appends --gzip whenever
     * the subclass supports gzip, whatever is selected; e.g. with only --drop selected and gzip
     * supported the list is [--drop, --gzip].
     */
    protected List getGeneralArgs() {
	List<CommandArgument> list = generalOptions.values().stream().filter(OptionBase::isSelected).map(OptionBase::getArgument)
		.collect(Collectors.toCollection(ArrayList::new));

	if (this.supportsGzip()) {
	    list.add(new CommandArgument("--gzip"));
	}

	return list;
    }

    protected List getUserArgs() {
	return userOptions.values().stream().filter(OptionBase::isSelected).map(OptionBase::getArgument)
		.collect(Collectors.toList());
    }

    protected List getOplogArgs() {
	return oplogOptions.values().stream().filter(OptionBase::isSelected).map(OptionBase::getArgument)
		.collect(Collectors.toList());
    }

    /**
     * Builds a single column of option controls. Each saved argument is matched to an option by
     * name and removed from the map, so whatever remains afterwards is a saved argument that no
     * option here claims.
     */
    protected final Composite createOptionsPanel(final Composite parent) {
	final Composite panel = new Composite(parent, SWT.NONE);
	panel.setLayout(LayoutBuilder.create().columns(1).margins(5, 5).build());

	final Map<String, CommandArgument> activeOptions = new HashMap<>();
	final BsonImportUnit settings = this.getSourceSettings();
	if (settings != null) {
	    for (final CommandArgument arg : settings.getOptions().getArguments()) {
		activeOptions.put(arg.getName(), arg);
	    }
	}
	this.allOptions().forEach(opt -> {
	    opt.createControl(panel, false);
	    final CommandArgument arg = activeOptions.remove(opt.getOptionName());
	    opt.setSelected(arg != null);
	    // An option with a value, such as --oplogLimit, also gets its saved value back.
	    if (arg != null && opt instanceof ValueOptionBase) {
		((ValueOptionBase) opt).setText(arg.getValue());
	    }
	});
	// Needs every option's control created in the loop above, and the restoreUsersOption and
	// oplogReplayOption fields set by createOptions.
	assignControlIds();

	// These four names are left out of the warning below even though no option in the maps carries
	// them.
	activeOptions.remove("--db");
	activeOptions.remove("--collection");
	activeOptions.remove("--gzip");
	activeOptions.remove("--archive");

	// Each leftover argument gets its own line, with its value after a space when it has one, e.g.
	// a name X with value V appears as "X V".
	if (!activeOptions.isEmpty()) {
	    // warn about active but incompatible options
	    final StringBuilder sb = new StringBuilder();
	    sb.append(
		    "The following previously selected options are not supported by the mongorestore that is ");
	    sb.append("currently configured for DocuDesk. They will not be part of the import when it is run:\n");
	    for (final CommandArgument arg : activeOptions.values()) {
		sb.append('\n');
		sb.append(arg.getName());
		if (arg.hasValue()) {
		    sb.append(" ");
		    sb.append(arg.getValue());
		}
	    }
	    
	    // Posted to run later on the display's UI thread; by then the panel or its shell may be
	    // disposed, so both are checked before the dialog opens.
	    getDisplay().asyncExec(() -> {
		if (!isDisposed() && !getShell().isDisposed()) {
		    MessageDialogs.showMessage(getShell(), "Unsupported Options", sb.toString());
		}
	    });
	}
	return panel;
    }

    @Override
    public void refresh() {
	markModified();
    }

    /**
     * Stars the title only on the first change, e.g. "Restore" becomes "Restore*"; later calls
     * only fire a state change, and nothing happens once the title item is disposed.
     */
    protected void markModified() {
	if (this.titleItem.isDisposed()) {
	    return;
	}

	if (!this.modified) {
	    this.modified = true;
	    this.titleItem.setText(this.titleItem.getText() + "*");
	}
	this.updateDisplay();
    }

    public abstract List getSourceSettingsList();

    /**
     * Returns the first unit of the subclass's list, or null when that list is empty.
     */
    public BsonImportUnit getSourceSettings() {
	@SuppressWarnings("unchecked")
	final List<BsonImportUnit> list = this.getSourceSettingsList();
	return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Returns true when closing may go ahead. When open() returns Window.OK, that is treated as allowing
     * the close. Otherwise the result depends on whether the dialog cleared the modified flag.
     */
    public boolean checkUnsaved() {
	if (this.modified) {
	    SwtHelper.selectTabOf(this);
	    final UnsavedChangesDialog unsavedDlg = new UnsavedChangesDialog(getShell(), this.confirmDialogData);
	    if (unsavedDlg.open() == Window.OK) {
		return true;
	    }
	    return !this.modified;
	}
	return true;
    }

    @Override
    public boolean canClose(final boolean forUpdate) {
	return checkUnsaved();
    }

    /**
     * Binds each control to a state key equal to its flag name; the restore-users and oplog-replay
     * controls are also bound under a second, descriptive key.
     */
    private void assignControlIds() {
	generalOptions.forEach((k, v) -> assignControlId(v.getControl(), k));
	userOptions.forEach((k, v) -> assignControlId(v.getControl(), k));
	oplogOptions.forEach((k, v) -> assignControlId(v.getControl(), k));
	
	assignControlId(this.restoreUsersOption.getControl(), "restoreDbUsersAndRolesBtn");
	assignControlId(this.oplogReplayOption.getControl(), "oplogReplayButton");
    }
    
    
    /**
     * Copies each control's on-screen selection back into its option object, so isSelected and the
     * get*Args methods match what the user sees.
     */
    protected void syncSelections() {
	generalOptions.forEach((k, v) -> v.setSelected(v.getControl().getSelection()));
	userOptions.forEach((k, v) -> v.setSelected(v.getControl().getSelection()));
	oplogOptions.forEach((k, v) -> v.setSelected(v.getControl().getSelection()));
	
	this.restoreUsersOption.setSelected(this.restoreUsersOption.getControl().getSelection());
	this.oplogReplayOption.setSelected(this.oplogReplayOption.getControl().getSelection());
    }
    

    /**
     * Protected and overridable; this version only hands the connection to the base panel.
     */
    protected void onConnectionChanged(final MongoConnection connection) {
	setConnection(connection);
    }

    protected void updateDisplay() {
	fireStateChanged();
    }

    private void assignControlId(final org.eclipse.swt.widgets.Control control, final String key) {
	bindStateKey(control, key);
    }
}
