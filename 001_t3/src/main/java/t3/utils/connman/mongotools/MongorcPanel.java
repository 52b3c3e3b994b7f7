/*
 * A tool panel for the mongo shell that adds a mongorc.js option below the inherited
 * executable-source radios. The option is a checkbox plus a path field and browse toolbar. The
 * checkbox drives whether the field and toolbar are enabled, through MongorcToggleListener and
 * setMongorcEnabled, and setEnabled combines that state with the panel-wide switch. The ToolPanel
 * constructor calls createControl, so this class's override builds the mongorc widgets during
 * super construction. The tab is labelled "IntelliShell" and the executable is "mongo".
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TabContainer;

public class MongorcPanel extends ToolPanel
{
    Text mongorcText;
    Button useMongorcCheck;
    ToolBar mongorcToolBar;

    MongorcPanel(TabContainer parentTabContainer)
    {
        // Delegates to the two-argument constructor with a null tool name.
        this(parentTabContainer, null);
    }

    MongorcPanel(TabContainer tabContainer, String toolName)
    {
        // ToolPanel's constructor calls createControl, which dispatches to the override below
        // while this subclass is still constructing. Because of that, the widget fields here must
        // not get field initializers, or they would overwrite the widgets just created.
        super(tabContainer, "IntelliShell", "mongo",
            "IntelliShell requires access to a 'mongo' shell executable in order to operate. " +
            "The shell executable is called 'mongo' on Mac and Linux systems or 'mongo.exe' on " +
            "Windows systems, and can be found in the 'bin' directory of your local MongoDB "    +
            "installation.\n");
    }

    @Override
    public Composite createControl(TabContainer tabContainer)
    {
        // The base class builds the radios and registers the tab first. The mongorc controls are
        // then appended to the same composite.
        Composite tab = super.createControl(tabContainer);
        Shell shell = tab.getShell();

        Composite mongorcComposite = new Composite(tab, SWT.NONE);
        mongorcComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(3, 1).create());
        mongorcComposite.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());

        new Label(mongorcComposite, SWT.SEPARATOR|SWT.HORIZONTAL).setLayoutData(
            LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).span(2, 1).create());

        useMongorcCheck = new Button(mongorcComposite, SWT.CHECK);
        useMongorcCheck.setLayoutData(LayoutDataBuilder.swtDefaults().span(2,1).create());
        useMongorcCheck.setText("Use the following mongorc.js file");

        mongorcText = new Text(mongorcComposite, SWT.BORDER);
        mongorcText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).hint(36, 0).create());
        mongorcToolBar = new ToolBar(mongorcComposite, SWT.FLAT);
        mongorcToolBar.setLayoutData(LayoutDataBuilder.fillDefaults().create());
        ToolItem browseItem = new ToolItem(mongorcToolBar, SWT.PUSH);
        browseItem.setImage(IconRegistry.getIcon(IconKey.FilePicker));
        browseItem.addSelectionListener(new BrowseMongorcListener(this, shell));
        // The initial state is unchecked, with the path field and browse button disabled, matching
        // what MongorcToggleListener would set for an unchecked box.
        mongorcToolBar.setEnabled(false);
        useMongorcCheck.setSelection(false);
        useMongorcCheck.addSelectionListener(new MongorcToggleListener(this));
        mongorcText.setEnabled(false);
        return tab;
    }

    public boolean isMongorcEnabled()
    {
        return useMongorcCheck.getSelection();
    }

    /**
     * Keeps the checkbox, path field and browse toolbar consistent in one call, which is the same
     * result a user click produces through MongorcToggleListener.
     */
    public void setMongorcEnabled(boolean enable)
    {
        useMongorcCheck.setSelection(enable);
        mongorcText.setEnabled(enable);
        mongorcToolBar.setEnabled(enable);
    }

    public String getMongorcText()
    {
        return mongorcText.getText();
    }

    /**
     * Only sets the text. It does not change the checkbox or the enabled state, so callers usually
     * pair it with setMongorcEnabled.
     */
    public void setMongorcText(String text)
    {
        mongorcText.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // The field and toolbar need both the panel switch and the checkbox. For example,
        // enabled=true with the box unchecked leaves both disabled, and enabled=false disables
        // them whatever the box shows.
        super.setEnabled(enabled);
        useMongorcCheck.setEnabled(enabled);
        mongorcText.setEnabled(useMongorcCheck.getSelection() && enabled);
        mongorcToolBar.setEnabled(useMongorcCheck.getSelection() && enabled);
    }
}
