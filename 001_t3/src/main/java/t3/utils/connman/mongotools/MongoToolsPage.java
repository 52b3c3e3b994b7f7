/*
 * Moves tool choices between the three panels and two stores: the application properties through
 * refresh and performOk, and one connection through load and saveTo. createControl builds the tabs
 * in the order shell, mongodump, mongorestore, and selectMode relies on that order as tab indexes
 * 0, 1 and 2. Until createControl has run, tabs is null; refresh, validate and performOk then do
 * nothing, and selectMode only remembers the mode.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import com.google.common.base.Strings;

import app.utils.connman.MongoConnectionInfo;
import t3.utils.appprops.AppProperties;
import t3.utils.executable.Executable;
import t3.utils.executable.ServerVersion;
import t3.utils.gui.preferences.ApplyResult;
import t3.utils.gui.preferences.MongoToolKind;
import t3.utils.gui.preferences.PreferencePage;
import t3.utils.widgets.TabContainer;

/**
 * Preferences page choosing the executables of the MongoDB tools (the shell with its mongorc.js,
 * mongodump and mongorestore): bundled, found on the PATH, or a file of the user's choice. The
 * connection dialog shows it for the tools of one connection.
 */
public class MongoToolsPage implements PreferencePage
{
    /**
     * Keys under which the properties keep each tool's executable.
     */
    private static final String SHELL = "mongo";
    private static final String DUMP = "mongodump";
    private static final String RESTORE = "mongorestore";

    private TabContainer tabs;
    private MongorcPanel shellPanel;
    private ToolPanel dumpPanel;
    private ToolPanel restorePanel;
    /**
     * Remembered even before the control exists, and applied when createControl runs.
     */
    private MongoToolKind mode = MongoToolKind.INTELLISHELL;

    @Override
    public Composite createControl(Composite parent)
    {
        Composite control = new Composite(parent, SWT.NONE);
        control.setLayout(new FillLayout());
        tabs = new TabContainer(control, false);
        shellPanel = new MongorcPanel(tabs);
        dumpPanel = ToolPanel.forMongodump(tabs);
        restorePanel = ToolPanel.forMongorestore(tabs);
        // Fills the panels now that tabs is set; any refresh before this returned without effect.
        refresh();
        selectMode(mode);
        return control;
    }

    @Override
    public void refresh()
    {
        if (tabs == null)
        {
            return;
        }
        AppProperties properties = AppProperties.getInstance();
        String mongorc = properties.getMongoRcFilePath();
        show(properties.getExecutable(SHELL), properties.getExecutable(DUMP), properties.getExecutable(RESTORE),
            mongorc, !Strings.isNullOrEmpty(mongorc));
        ServerVersion bundled = properties.getBundledToolsVersion();
        // Without a known bundled version, the panels keep whatever version text they had.
        if (bundled != null)
        {
            shellPanel.setToolVersion(bundled.toString());
            dumpPanel.setToolVersion(bundled.toString());
            restorePanel.setToolVersion(bundled.toString());
        }
        setEnabled(true);
    }

    /** Shows the tools a connection uses: its own, or those of the preferences while it uses the default paths. */
    public void load(MongoConnectionInfo connection)
    {
        if (connection.isUseDefaultToolPaths())
        {
            refresh();
            return;
        }
        AppProperties properties = AppProperties.getInstance();
        // For a connection with its own paths, the mongorc field and checkbox come from its custom
        // path and custom-tools flag.
        show(connection.getMongoShell(properties), connection.getMongoDump(properties), connection.getMongoRestore(properties),
            connection.getCustomMongoPath(), connection.isCustomToolsEnabled());
    }

    /** Stores the chosen tools as the connection's own. */
    public void saveTo(MongoConnectionInfo connection)
    {
        // Each panel's source is read against the bundled tools version, which may be null.
        ServerVersion bundled = AppProperties.getInstance().getBundledToolsVersion();
        connection.setMongoShell(shellPanel.getSource(bundled));
        connection.setMongoDump(dumpPanel.getSource(bundled));
        connection.setMongoRestore(restorePanel.getSource(bundled));
        connection.setCustomToolsEnabled(shellPanel.isMongorcEnabled());
        // Unlike performOk, this stores the mongorc text even when its checkbox is cleared; the
        // flag stored beside it records whether the text applies.
        connection.setCustomMongoPath(shellPanel.getMongorcText().trim());
    }

    private void show(Executable shell, Executable dump, Executable restore, String mongorc, boolean mongorcEnabled)
    {
        shellPanel.setSource(shell);
        dumpPanel.setSource(dump);
        restorePanel.setSource(restore);
        // A missing mongorc path shows as an empty field.
        shellPanel.setMongorcText(Strings.nullToEmpty(mongorc));
        shellPanel.setMongorcEnabled(mongorcEnabled);
    }

    public void setEnabled(boolean enabled)
    {
        shellPanel.setEnabled(enabled);
        dumpPanel.setEnabled(enabled);
        restorePanel.setEnabled(enabled);
    }

    /** Shows the tab of the given tool; the shell tab for any other kind. */
    public void selectMode(MongoToolKind mode)
    {
        this.mode = mode;
        if (tabs == null || tabs.isDisposed())
        {
            return;
        }
        switch (mode)
        {
            case MONGODUMP:
                // These indexes follow the tab creation order in createControl: 0 is the shell, 1
                // mongodump, 2 mongorestore.
                tabs.setSelection(1);
                break;
            case MONGORESTORE:
                tabs.setSelection(2);
                break;
            default:
                tabs.setSelection(0);
                break;
        }
    }

    @Override
    public ApplyResult validate()
    {
        if (tabs != null && shellPanel.isMongorcEnabled() && Strings.isNullOrEmpty(shellPanel.getMongorcText().trim()))
        {
            // The attached action switches to the shell tab, where the mongorc field is.
            return new ApplyResult("MongoDB Tools", "Please select the mongorc.js file or clear its checkbox.", () -> selectMode(MongoToolKind.INTELLISHELL));
        }
        return null;
    }

    @Override
    public ApplyResult performOk()
    {
        if (tabs == null)
        {
            return null;
        }
        // Nothing is written unless validation passes, so an invalid page leaves the properties
        // untouched.
        ApplyResult invalid = validate();
        if (invalid != null)
        {
            return invalid;
        }
        AppProperties properties = AppProperties.getInstance();
        ServerVersion bundled = properties.getBundledToolsVersion();
        properties.setExecutable(SHELL, shellPanel.getSource(bundled));
        properties.setExecutable(DUMP, dumpPanel.getSource(bundled));
        properties.setExecutable(RESTORE, restorePanel.getSource(bundled));
        // With the checkbox cleared, null is stored as the mongorc path.
        properties.setMongoRcFilePath(shellPanel.isMongorcEnabled() ? shellPanel.getMongorcText().trim() : null);
        return null;
    }
}
