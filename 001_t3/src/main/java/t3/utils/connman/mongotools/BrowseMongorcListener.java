/*
 * Click handler for the mongorc browse button: it opens a file dialog and, on a pick, writes the
 * chosen path into the panel and switches the mongorc option on.
 */
package t3.utils.connman.mongotools;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.SwtHelper;

class BrowseMongorcListener extends SelectionAdapter
{
    final Shell shell;
    final MongorcPanel panel;

    BrowseMongorcListener(MongorcPanel panel, Shell shell)
    {
        this.panel = panel;
        this.shell = shell;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The dialog starts at the text already typed, or at the user's home directory when the
        // field is null or empty.
        String path = Strings.isNullOrEmpty(panel.mongorcText.getText()) ?
            System.getProperty("user.home") : panel.mongorcText.getText();
        File selected = SwtHelper.chooseFileDialog(shell, "Select mongorc.js Path",
            Optional.of(new String[] { "*.js",                  "*"                   }),
            Optional.of(new String[] { "JavaScript File (*.js)", "All Files (*.*)" }),
            Optional.of(path)
        );
        // A null result leaves the panel unchanged.
        if (selected != null)
        {
            panel.useMongorcCheck.setSelection(true);
            panel.mongorcText.setText(selected.getAbsolutePath());
            // Moves the caret to the end of the inserted path, so a long path shows its file name
            // end.
            panel.mongorcText.setSelection(selected.getAbsolutePath().length());
            panel.mongorcText.setEnabled(true);
            panel.useMongorcCheck.setSelection(true);
            panel.mongorcText.setFocus();
        }
    }
}
