/*
 * Builds the options page for a mongodump export unit: a target section, a folder-versus-archive
 * format choice, a selection section and a set of mongodump flag checkboxes. setFormat rewrites
 * the unit's target path when the format changes and tells the export tab. Each flag checkbox
 * registers a refresher; refreshOptionStates first re-creates the DumpTool for the source's
 * connection and shows or hides the warning row, then runs every refresher so each checkbox's
 * enabled and checked state follows tool support, the source type and the stored options.
 * initialize repeats that refresh after the base class has initialized.
 */
package t3.utils.export.options;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.dump.DumpTool;
import t3.dump.MongodumpFlag;
import t3.utils.appprops.AppProperties;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.executable.ExecutableException;
import t3.utils.export.ExportFileLocation;
import t3.utils.export.ExportFormat;
import t3.utils.export.formats.ExportUnit;
import t3.utils.export.formats.MongodumpUnit;
import t3.utils.export.nodes.DatabaseExportSource;
import t3.utils.export.nodes.SerializableExportSource;
import t3.utils.export.nodes.ServerNode;
import t3.utils.export.tab.ExportPaths;
import t3.utils.export.target.ExportTarget;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.editor.ScriptLanguage;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class MongodumpExportPage extends ExportUnitTab {
    /**
     * Shown in warningLabel when DumpTool.create throws ExecutableException for the connection.
     */
    private static final String NO_TOOL_MESSAGE = "Acme Explorer could not find a usable mongodump tool. All options will be disabled.";
    /**
     * Shown in warningLabel when the source has no connection.
     */
    private static final String NO_CONNECTION_MESSAGE = "Acme Explorer could not find the selected connection. All options will be disabled.";

    /**
     * The mongodump export settings edited by this page
     */
    MongodumpUnit settings;

    /* Flag handling */
    private List<Runnable> refreshers = new ArrayList<Runnable>();
    /**
     * Holds the warning icon and label; its GridData exclude flag and its visibility decide
     * whether that row takes space.
     */
    private Composite optionsGroup;
    /**
     * Null until DumpTool.create succeeds; while null, each refresher treats its flag as
     * unavailable.
     */
    private DumpTool mongodumpTool;
    private Label warningLabel;


    /**
     * Create the page for mongodump options
     */
    public MongodumpExportPage(Composite parent, MongodumpUnit settings, String title, Runnable onBack, Runnable onNext, Function onAction, String helpText) {
        // NO_LANGUAGE is passed because this page has no text preview; formatPreview always
        // returns an empty string.
        super(parent, SWT.NONE, title, onBack, onNext, onAction, helpText, ScriptLanguage.NO_LANGUAGE);
        this.settings = settings;
        initContents();
    }

    @Override
    protected void createContent(Composite parent) {
        // addOtherOptions comes last and ends by running refreshOptionStates, so the flag
        // checkboxes get their state during construction.
        addTargetSection(parent, settings);
        addSeparator(parent);
        addFormatSection(parent);

        addSeparator(parent);
        addSelectionSection(parent, false);

        addSeparator(parent);
        addOtherOptions(parent);
    }


    /********************************
     * FORMAT SECTION
     */

    /**
     * Create the section for choosing the file format
     */
    private void addFormatSection(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText("Export format");
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // The format group
        Composite formatGroup = new Composite(parent, SWT.NONE);
        formatGroup.setLayout(LayoutBuilder.create().margins(0, 0).build());
        formatGroup.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());

        // BSON - mongodump folder
        Composite folderGroup = new Composite(formatGroup, SWT.NONE);
        folderGroup.setLayout(LayoutBuilder.create().margins(0, 0).numColumns(2).build());
        folderGroup.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
        // Each radio lives in its own composite, so SWT does not group them; each listener is
        // handed both buttons, the other one first and its own second.
        Button bsonMongodumpButton = new Button(folderGroup, SWT.RADIO);
        bsonMongodumpButton.setText("BSON - mongodump folder");
        SwtHelper.createToolBar(folderGroup,  "Export each collection/view to a <database_name>/<collection_name>.bson file in the target folder.\n\n" +
                "This is a binary format that will perform a full export, including indexes and other collection metadata. It is lossless and supports full restoration of a server, database or collection.\n\n" +
                "The export is performed using MongoDB's 'mongodump' and can be restored by both Acme Explorer and MongoDB's 'mongorestore' command line tool.\n\n" +
                "Note: In case of a view (MongoDB 3.4+), only the view's definition is exported (unless data is explicitly included in the export)."
        );

        // BSON - mongodump archive
        Composite archiveGroup = new Composite(formatGroup, SWT.NONE);
        archiveGroup.setLayout(LayoutBuilder.create().margins(0, 0).numColumns(2).build());
        archiveGroup.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
        Button bsonMongodumpArchiveButton = new Button(archiveGroup, SWT.RADIO);
        bsonMongodumpArchiveButton.setText("BSON - mongodump archive");
        SwtHelper.createToolBar(archiveGroup, "Export to a single file containing all databases, collections and views.\n\n" 
                + "This is a binary format that will perform a full export, including indexes and other collection/view metadata. It is lossless and supports full restoration of a server, database, collection or view.\n\n"
                + "The export is performed using MongoDB's 'mongodump --archive' and can be restored by both Acme Explorer and MongoDB's 'mongorestore' command line tool.\n\n"
                + "Note #1: This format *only* supports exporting either a whole server, a single database or a single collection/view.\n\n"
                + "Note #2: In case of a view (MongoDB 3.4+), only the view's definition is exported (unless data is explicitly included in the export).");

        bsonMongodumpButton.addSelectionListener(new BsonFolderListener(this, bsonMongodumpArchiveButton, bsonMongodumpButton));
        bsonMongodumpArchiveButton.addSelectionListener(new BsonArchiveListener(this, bsonMongodumpButton, bsonMongodumpArchiveButton));

        // Default selected format?
        if (settings.getExportFormat() == ExportFormat.BSON_ARCHIVE) {
            bsonMongodumpArchiveButton.setSelection(true);
        } else {
            bsonMongodumpButton.setSelection(true);
        }
    }


    /**
     * Change the export format as selected
     */
    final void setFormat(ExportFormat format) {
        // The folder chosen so far: a mongodump folder target is that folder, an archive target a
        // file in it. Without a file target, the default folder is used.
        Path chosen = Paths.get(ExportPaths.buildExportPath(this.tabTitle, settings, outputFormat));
        // Read before setFormat, while the unit still has its previous format. For an archive
        // target /exports/db.archive the folder is /exports; a bare file name has no parent, so
        // tabTitle is used instead.
        String path = settings.isArchive() ? Objects.toString(chosen.getParent(), this.tabTitle) : chosen.toString();
        settings.setFormat(format);

        // Rebuild the mongodump archive path if needed
        if (format == ExportFormat.BSON_ARCHIVE) {
            // An archive needs a file, so the folder gets a separator, the source's export path
            // and the unit's extension appended, e.g. /exports becomes /exports/<source
            // path><extension>; folder formats keep the folder itself.
            path += File.separator + settings.getSource().getExportPath(outputFormat).toString() + settings.getFileExtension();
        }

        // The new target replaces the old one whichever format was chosen.
        settings.setTarget(new ExportTarget(ExportFileLocation.fromPath(Paths.get(path))));

        // The page shows the new target, and the export tab is told that the unit changed.
        setExportUnit(settings);
        onChanged.run();
    }



    /********************************
     * OTHER OPTIONS SECTION
     */

    /**
     * Create the layout containing options
     */
    private void addOtherOptions(Composite parent) {
        // Other options
        Label label = new Label(parent, SWT.NONE);
        label.setText("Other options");
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        // The source must be a SerializableExportSource or the cast throws; a null connection
        // leads to the no-connection warning.
        final MongoConnectionInfo connInfo = ((SerializableExportSource) settings.getSource()).getConnection();
        // Reset before the check, so it is non-null only if the creation below succeeds.
        mongodumpTool = null;

        // A warning group, hidden when the tool is available
        optionsGroup = new Composite(parent, SWT.NONE);
        optionsGroup.setLayout(LayoutBuilder.create().numColumns(2).margins(0, 0).build());
        optionsGroup.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
        Label warningIcon = new Label(optionsGroup, SWT.NONE);
        warningIcon.setImage(IconRegistry.getIcon(IconKey.Warning));
        warningLabel = new Label(optionsGroup, SWT.NONE);

        // Check that a usable mongodump tool is available for the connection
        if (connInfo != null) {
            try {
                // Check that we're good to go
                mongodumpTool = DumpTool.create(connInfo, AppProperties.getInstance());
                ((GridData) optionsGroup.getLayoutData()).exclude = true;
            } catch (ExecutableException e) {
                // Let the user know what's wrong as the options will be disabled
                warningLabel.setText(NO_TOOL_MESSAGE);
                // The failure is logged and construction goes on with mongodumpTool still null.
                Logger.error(e);
            }
        } else {
            // Let the user know there is no connection available
            warningLabel.setText(NO_CONNECTION_MESSAGE);
        }

        // Use gzip
        addFlagOption(
                parent, MongodumpFlag.GZIP, "Enable Compression (--gzip)",
                "New in version 3.2.\n\n" +
                "Compresses the output. If mongodump outputs to the dump directory, the new feature compresses the individual files. The files have the suffix .gz.\n\n" +
                "If mongodump outputs to an archive file or the standard out stream, the new feature compresses the archive file."
        );

        // Try to repair corruption
        addFlagOption(
                parent, MongodumpFlag.REPAIR, "Try to recover documents from damaged data files (--repair)",
                "Runs a repair option in addition to dumping the database. The repair option changes the behavior of mongodump to only write valid data and exclude data that may be in an invalid state as a result of an improper shutdown or mongod crash.\n\n" +
                "The --repair option uses aggressive data-recovery algorithms that may produce a large amount of duplication.\n\n" +
                "--repair is only available for use with mongod instances using the mmapv1 storage engine. You cannot run --repair with mongos or with mongod instances that use the wiredTiger storage engine. To repair data in a mongod instance using wiredTiger use mongod --repair."
        );

        // Dump DB users and roles
        addFlagOption(
                parent, MongodumpFlag.DUMP_DB_USERS_AND_ROLES, "Dump user and role definitions for fully selected databases (--dumpDbUsersAndRoles)",
                "Includes user and role definitions in the database’s dump directory when performing mongodump on a specific database. This option applies only when dumping entire databases.\n\n" +
                "When creating an archive, --dumpUsersAndRoles can only be used when exporting asingle database.\n\n" +
                "--dumpUsersAndRoles is incompatible with --oplog",
                () -> settings.getSource() instanceof DatabaseExportSource
        );

        // Use oplog
        addFlagOption(
                parent, MongodumpFlag.OPLOG, "Use oplog for taking a point-in-time snapshot (--oplog)",
                "Creates a file named oplog.bson as part of the mongodump output. The oplog.bson file, located in the " +
                "top level of the output directory, contains oplog entries that occur during the mongodump operation. This file " +
                "provides an effective point-in-time snapshot of the state of a mongod instance. To restore to a specific point-in-time backup, " +
                "use the output created with this option in conjunction with mongorestore --oplogReplay.\n\n" +
                "Without --oplog, if there are write operations during the dump operation, the dump will not reflect a single moment in time. " +
                "Changes made to the database during the update process can affect the output of the backup.\n\n" +
                "--oplog has no effect when running mongodump against a mongos instance to dump the entire contents of a sharded cluster. " +
                "However, you can use --oplog to dump individual shards.\n\n" +
                "--oplog only works against nodes that maintain an oplog. This includes all members of a replica set, as well as master nodes in master/slave replication deployments.\n\n" +
                "--oplog does not dump the oplog collection.\n\n" +
                "--oplog is incompatible with --dumpUsersAndRoles",
                () -> settings.getSource() instanceof ServerNode
        );

        // Force table scans
        addFlagOption(
                parent, MongodumpFlag.FORCE_TABLE_SCAN, "Force a table scan (--forceTableScan)",
                "Forces mongodump to scan the data store directly: typically, mongodump saves entries as they appear in " +
                "the index of the _id field. If you specify a query, mongodump will use the most appropriate index to support that query.\n\n" +
                "Use --forceTableScan to skip the index and scan the data directly. Typically there are two cases where this behavior is preferable to the default:\n\n" +
                "If you have key sizes over 800 bytes that would not be present in the _id index.\n" +
                "Your database uses a custom _id field.\n" +
                "When you run with --forceTableScan, mongodump does not use $snapshot. As a result, the dump produced by " +
                "mongodump can reflect the state of the database at many different points in time."
        );

        // Runs the tool check again and then every refresher just registered, so all five
        // checkboxes start with a state from tool support, source type and stored options. The
        // users-and-roles flag also needs a DatabaseExportSource and the oplog flag a ServerNode;
        // those suppliers are re-evaluated on each refresh.
        refreshOptionStates();
    }

    /**
     * Adds a checkbox for a mongodump flag that is always applicable
     */
    private void addFlagOption(Composite parent, final MongodumpFlag flag, String displayText, String help) {
        // Delegates with a condition that is always true, so only tool support can disable this
        // checkbox.
        this.addFlagOption(parent, flag, displayText, help, () -> true);
    }

    /**
     * If condition is false, the option must also be disabled
     */
    private void addFlagOption(Composite parent, final MongodumpFlag flag, String displayText, String help, final Supplier<Boolean> condition) {
        // Each flag gets a compact two-column row: the checkbox and its help toolbar.
        Composite flagGroup = new Composite(parent, SWT.NONE);
        flagGroup.setLayout(LayoutBuilder.compact().numColumns(2).build());
        flagGroup.setLayoutData(LayoutDataBuilder.compact().grab(true, false).build());
        final Button flagButton = new Button(flagGroup, SWT.CHECK);
        flagButton.setText(displayText);
        flagButton.addSelectionListener(new FormatItemSelectionListener(this, flag));
        SwtHelper.createToolBar(flagGroup, help);
        // The refresher is stored rather than run now; it runs on every refreshOptionStates call,
        // which is why it reads mongodumpTool and settings at run time.
        refreshers.add(() -> {
            // A flag counts as available only if a tool exists and reports support for the flag's
            // getFlag value.
            boolean available = mongodumpTool != null && mongodumpTool.supportsFlag(flag.getFlag());
            flagButton.setEnabled(condition.get() && available);
            // Checked only when enabled, present as a key in otherOptions and available; e.g. a
            // stored GZIP flag with no tool is shown disabled and unchecked.
            flagButton.setSelection(flagButton.getEnabled() && settings.getOtherOptions().containsKey(flag) && available);
            // setSelection does not fire SWT events, so a Selection event is sent by hand to let
            // FormatItemSelectionListener react to the state just set.
            flagButton.notifyListeners(SWT.Selection, new Event());
        });
    }

    /**
     * Refresh the warning and the state of the options for the current connection
     */
    private void refreshOptionStates() {
        // Read fresh on each call, so a changed source or connection is picked up.
        final MongoConnectionInfo connInfo = ((SerializableExportSource) settings.getSource()).getConnection();
        if (connInfo != null) {
            try {
                // Check that we're good to go
                mongodumpTool = DumpTool.create(connInfo, AppProperties.getInstance());
                ((GridData) optionsGroup.getLayoutData()).exclude = true;
                // exclude alone only removes the row from layout; it is also hidden so it isn't
                // drawn, and the parent is laid out again to reclaim the space.
                optionsGroup.setVisible(false);
                optionsGroup.getParent().layout();
            } catch (ExecutableException e) {
                // Let the user know what's wrong as the options will be disabled
                ((GridData) optionsGroup.getLayoutData()).exclude = false;
                // Brings the warning row back into layout and view with the missing-tool message.
                optionsGroup.setVisible(true);
                warningLabel.setText(NO_TOOL_MESSAGE);
                optionsGroup.getParent().layout();
                Logger.error(e);
            }
        } else {
            // Let the user know there is no connection available
            ((GridData) optionsGroup.getLayoutData()).exclude = false;
            // Same as the tool failure, but with the no-connection message.
            optionsGroup.setVisible(true);
            warningLabel.setText(NO_CONNECTION_MESSAGE);
            optionsGroup.getParent().layout();
        }

        // Refreshers run last so each one sees the tool state decided above.
        refreshers.forEach(Runnable::run);
    }


    /**
     * An override that must refresh the other options states
     */
    @Override
    public void initialize() {
        // super.initialize runs first, then the warning row and the flag states are recomputed.
        super.initialize();
        refreshOptionStates();
    }



    /********************************
     * GENERAL SETUP
     */



    /**
     * Returns a preview of the contents if it could be generated
     */
    @Override
    protected String formatPreview(List previewDocs) {
        // mongodump output has no text preview, so the preview stays empty.
        return "";
    }

    protected void createExtraSubPane(Composite subPane) {
    }

    protected void createSubPane(Composite subPane) {
        // Nothing to do
    }

    /**
     * Nothing to refresh here; flag states are refreshed through refreshOptionStates instead.
     */
    @Override
    protected void createTypeSpecificUi() {
    }

    @Override
    protected ExportUnit getExportUnit() {
        // Returns the live settings object that setFormat and the flag refreshers work on.
        return settings;
    }

    /**
     * Opening and closing the page need no handling.
     */
    public void onOpen() {
    }

    public void onClose() {
    }

    /**
     * Option changes need no handling on this page, so a call from the base tab does nothing.
     */
    @Override
    protected void onOptionsChanged(boolean sourceChangedWithoutTarget) {
    }
}
