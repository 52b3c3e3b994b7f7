/*
 * Builds a settings tab in which the user picks where a tool executable comes from: the bundled
 * copy, the copy found on PATH, or a path typed or browsed by the user. The constructor validates
 * its arguments and immediately builds the widgets, registering the tab with the container.
 * setSource maps an Executable onto the radio selection, and getSource maps the selection back to
 * an Executable through ExecutableFactory. Package listeners call setCustomPathEnabled to keep the
 * path field and browse toolbar in step with the chosen radio. When no bundled copy exists, the
 * bundled radio is disabled and an info button is shown next to it.
 */
package t3.utils.connman.mongotools;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.Platform;
import t3.utils.executable.BundledExecutable;
import t3.utils.executable.Executable;
import t3.utils.executable.ExecutableFactory;
import t3.utils.executable.OnPathExecutable;
import t3.utils.executable.ServerVersion;
import t3.utils.executable.UserSpecifiedExecutable;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TabContainer;

public class ToolPanel
{
    private final String tabName;
    private final String toolName;
    private final String description;

    /**
     * Package-visible so that listeners in this package, such as BundledInfoListener, can reach
     * the panel's shell.
     */
    Composite composite;
    private Button systemButton;
    Button pathButton;
    Button customButton;
    private ToolBar toolBar;
    private Label infoLabel;
    private Composite customComposite;
    /**
     * Package-visible for the package listeners. Its text is only used by getSource when the
     * custom radio is selected.
     */
    Text customPathText;

    protected ToolPanel(TabContainer parentTabContainer, String tabName, String toolName, String description)
    {
        // toolName is required because it feeds ExecutableFactory lookups and every button label.
        if (Strings.isNullOrEmpty(toolName))
        {
            throw new RuntimeException("toolName cannot be null or empty");
        }
        this.toolName = toolName;
        // An empty or null tab name falls back to the tool name. The description is null-safe and
        // trimmed, so a description consisting only of whitespace or newlines ends up empty and no
        // label is created for it.
        this.tabName = Strings.isNullOrEmpty(tabName) ? toolName : tabName;
        this.description = Strings.nullToEmpty(description).trim();
        // This runs before any subclass constructor body, so an overriding createControl (as in
        // MongorcPanel) runs on a partly constructed subclass.
        createControl(parentTabContainer);
    }

    private ToolPanel(TabContainer parentTabContainer, String toolName, String description)
    {
        // Used by the mongodump and mongorestore factories, so the tab name equals the tool name.
        this(parentTabContainer, toolName, toolName, description);
    }

    public Composite createControl(TabContainer parentTabContainer)
    {
        composite = new Composite(parentTabContainer, SWT.NONE);
        composite.setLayout(LayoutBuilder.swtDefaults().margins(10, 10).spacing(5, 10).numColumns(2).create());

        systemButton = new Button(composite, SWT.RADIO);
        // The label starts without a version, and setToolVersion rewrites it later.
        systemButton.setText(buildButtonLabel(null));
        systemButton.addSelectionListener(new ResetCustomListener(this));
        // With no bundled copy, the disabled radio takes one column and an info toolbar fills the
        // second. Otherwise the radio spans both columns of the two-column grid.
        if (!ExecutableFactory.isBundledAvailable(toolName))
        {
            systemButton.setEnabled(false);
            systemButton.setLayoutData(LayoutDataBuilder.fillDefaults().create());
            // This local toolbar only holds the info button. It is separate from the browse
            // toolbar stored in the toolBar field.
            ToolBar toolBar = new ToolBar(composite, SWT.FLAT);
            toolBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());
            ToolItem infoItem = new ToolItem(toolBar, SWT.PUSH);
            infoItem.setImage(IconRegistry.getIcon(IconKey.Info));
            infoItem.addSelectionListener(new BundledInfoListener(this, toolBar));
        }
        else
        {
            systemButton.setLayoutData(LayoutDataBuilder.fillDefaults().span(2, 1).create());
        }

        pathButton = new Button(composite, SWT.RADIO);
        pathButton.setLayoutData(LayoutDataBuilder.fillDefaults().span(2, 1).create());
        pathButton.setText("Use the '" + toolName + "' executable found on the 'PATH' environment variable");
        pathButton.addSelectionListener(new PathOptionListener(this));

        customButton = new Button(composite, SWT.RADIO);
        customButton.setLayoutData(LayoutDataBuilder.fillDefaults().span(2, 1).create());
        customButton.setText("Use the following '" + toolName + "' executable:");

        customComposite = new Composite(composite, SWT.NONE);
        customComposite.setLayout(LayoutBuilder.swtDefaults().numColumns(2).margins(0, 0).create());
        customComposite.setLayoutData(LayoutDataBuilder.swtDefaults().span(2, 1).grab(true, false).align(SWT.FILL, SWT.FILL).create());

        customPathText = new Text(customComposite, SWT.BORDER);
        customPathText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).hint(36, 0).create());
        // The custom path field and, below, its browse toolbar start disabled until the custom
        // radio is chosen.
        customPathText.setEnabled(false);

        customButton.addSelectionListener(new BundledSelectionListener(this));

        toolBar = new ToolBar(customComposite, SWT.FLAT);
        toolBar.setLayoutData(LayoutDataBuilder.fillDefaults().create());
        ToolItem browseItem = new ToolItem(toolBar, SWT.PUSH);
        browseItem.setImage(IconRegistry.getIcon(IconKey.FilePicker));
        browseItem.addSelectionListener(new ExecutablePathListener(this, parentTabContainer));
        toolBar.setEnabled(false);

        // No label is added when the trimmed description is empty.
        if (!description.isEmpty())
        {
            infoLabel = new Label(composite, SWT.WRAP);
            infoLabel.setText(description);
            LayoutDataBuilder.Factory infoLabelLayoutDataBuilder = LayoutDataBuilder.fillDefaults().span(3, 1).hint(0, 5);
            if (Platform.isLinux())
            {
                infoLabelLayoutDataBuilder.grab(true, true);
            }
            infoLabel.setLayoutData(infoLabelLayoutDataBuilder.create());
        }

        // Registering the tab here means each construction of a panel adds one tab to the
        // container.
        parentTabContainer.addItem(tabName, composite);

        return composite;
    }

    private String buildButtonLabel(String version)
    {
        // For example, toolName "mongodump" with version "x.y" gives "Use the 'mongodump'
        // executable (ver. x.y) bundled with Studio 3T". With a null or empty version, the
        // parenthesised part is left out.
        return "Use the '" + toolName + "' executable "+
            (Strings.isNullOrEmpty(version) ? "" : "(ver. " + version + ") ")  +
            "bundled with Studio 3T";
    }

    public void setToolVersion(String version)
    {
        // Guards against widgets that have already been disposed, in which case the call does
        // nothing.
        if (!systemButton.isDisposed() && !composite.isDisposed())
        {
            systemButton.setText(buildButtonLabel(version));
            // The label length changes with the version, so the composite is laid out again to fit
            // it.
            composite.update();
            composite.layout();
        }
    }

    /**
     * The shared switch for the custom path field and its browse toolbar, used by the radio
     * listeners and by setEnabled.
     */
    final void setCustomPathEnabled(boolean enabled)
    {
        customPathText.setEnabled(enabled);
        toolBar.setEnabled(enabled);
    }

    /**
     * Selects the radio button of the source. Any unknown or null source selects the bundled option.
     */
    public void setSource(Executable source)
    {
        // SWT does not deselect sibling radios when selection is set in code, so all three are
        // cleared before exactly one is set.
        systemButton.setSelection(false);
        pathButton.setSelection(false);
        customButton.setSelection(false);
        if (source instanceof BundledExecutable)
        {
            systemButton.setSelection(true);
        }
        else if (source instanceof OnPathExecutable)
        {
            pathButton.setSelection(true);
        }
        else if (source instanceof UserSpecifiedExecutable)
        {
            customButton.setSelection(true);
            setCustomPathEnabled(true);
            // Only the custom case fills in the path text, taken from the source's executable
            // path.
            customPathText.setText(source.getExecutablePath());
        }
        else // default to bundled
        {
            systemButton.setSelection(true);
        }
    }

    Executable getSource(ServerVersion serverVersion)
    {
        // The server version only matters for the bundled choice. If no radio is selected, which
        // is the case after construction until setSource or the user picks one, the method returns
        // null.
        if (systemButton.getSelection())
        {
            return ExecutableFactory.bundledWithVersion(toolName, serverVersion);
        }
        else if (pathButton.getSelection())
        {
            return ExecutableFactory.onPath(toolName);
        }
        else if (customButton.getSelection())
        {
            return ExecutableFactory.userSpecified(toolName, customPathText.getText());
        }
        return null;
    }

    static ToolPanel forMongodump(TabContainer parentTabContainer)
    {
        // The trailing newline in the description is removed by the trim in the constructor.
        return
            new ToolPanel(
                parentTabContainer,
                "mongodump",
                "Exporting to BSON format requires access to " +
                "'mongodump' executable in order to operate. "  +
                "The executable is called 'mongodump' on Mac "  +
                "and Linux systems or 'mongodump.exe' on "     +
                "Windows systems, and can be found in the "    +
                "'bin' directory of your local MongoDB "       +
                "installation.\n"
            );
    }
    static ToolPanel forMongorestore(TabContainer parentTabContainer)
    {
        return
            new ToolPanel(
                parentTabContainer,
                "mongorestore",
                "Importing from a BSON format requires access to " +
                "'mongorestore' executable in order to operate. "  +
                "The executable is called 'mongorestore' on Mac "  +
                "and Linux systems or 'mongorestore.exe' on "      +
                "Windows systems, and can be found in the "        +
                "'bin' directory of your local MongoDB "           +
                "installation.\n"
            );
    }

    public void setEnabled(boolean enabled)
    {
        // Availability is checked again on each call, so the bundled radio stays disabled when no
        // bundled copy exists, even when enabled is true. The path field and browse toolbar are
        // enabled only when the custom radio is selected and the panel is enabled.
        boolean bundledAvailable = ExecutableFactory.isBundledAvailable(toolName);
        systemButton.setEnabled(bundledAvailable && enabled);
        customButton.setEnabled(enabled);
        setCustomPathEnabled(customButton.getSelection() && enabled);
        pathButton.setEnabled(enabled);
    }
}
