/*
 * Handles the browse button. It opens a file dialog at the current custom path, or at the home
 * directory, and when a file is picked it switches the panel to the custom option with that file's
 * absolute path.
 */
package t3.utils.connman.mongotools;

import java.io.File;
import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import com.google.common.base.Strings;

import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;

/**
 * Opens a file chooser for the tool's executable and puts the chosen path into the custom path
 * field, selecting the custom option.
 */
class ExecutablePathListener extends SelectionAdapter
{
    final ToolPanel panel;
    final TabContainer container;

    ExecutablePathListener(ToolPanel panel, TabContainer container)
    {
        this.panel = panel;
        this.container = container;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // An empty custom path field starts the dialog in the user's home directory.
        String path = Strings.isNullOrEmpty(panel.customPathText.getText()) ?
            System.getProperty("user.home") : panel.customPathText.getText();
        File selected = SwtHelper.chooseFileDialog(container.getShell(), "Select Executable",
            Optional.empty(), Optional.empty(), Optional.of(path));
        // A null result means the dialog was cancelled, and the panel is then left as it was.
        if (selected != null)
        {
            panel.customButton.setSelection(true);
            panel.pathButton.setSelection(false);
            panel.setCustomPathEnabled(true);
            panel.customPathText.setText(selected.getAbsolutePath());
            // Puts the caret after the last character of the new path.
            panel.customPathText.setSelection(selected.getAbsolutePath().length());
        }
    }
}
