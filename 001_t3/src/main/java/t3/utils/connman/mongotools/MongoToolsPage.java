package t3.utils.connman.mongotools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import com.google.common.base.Strings;

import t3.utils.appprops.AppProperties;
import t3.utils.executable.ServerVersion;
import t3.utils.gui.preferences.ApplyResult;
import t3.utils.gui.preferences.MongoToolKind;
import t3.utils.gui.preferences.PreferencePage;
import t3.utils.widgets.TabContainer;

/**
 * Preferences page choosing the executables of the MongoDB tools (the shell with its mongorc.js,
 * mongodump and mongorestore): bundled, found on the PATH, or a file of the user's choice.
 */
public class MongoToolsPage implements PreferencePage
{
    private static final String SHELL = "mongo";
    private static final String DUMP = "mongodump";
    private static final String RESTORE = "mongorestore";

    private TabContainer tabs;
    private MongorcPanel shellPanel;
    private ToolPanel dumpPanel;
    private ToolPanel restorePanel;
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
        shellPanel.setSource(properties.getExecutable(SHELL));
        dumpPanel.setSource(properties.getExecutable(DUMP));
        restorePanel.setSource(properties.getExecutable(RESTORE));
        String mongorc = properties.getMongoRcFilePath();
        shellPanel.setMongorcText(Strings.nullToEmpty(mongorc));
        shellPanel.setMongorcEnabled(!Strings.isNullOrEmpty(mongorc));
        ServerVersion bundled = properties.getBundledToolsVersion();
        if (bundled != null)
        {
            shellPanel.setToolVersion(bundled.toString());
            dumpPanel.setToolVersion(bundled.toString());
            restorePanel.setToolVersion(bundled.toString());
        }
        shellPanel.setEnabled(true);
        dumpPanel.setEnabled(true);
        restorePanel.setEnabled(true);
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
        properties.setMongoRcFilePath(shellPanel.isMongorcEnabled() ? shellPanel.getMongorcText().trim() : null);
        return null;
    }
}
