/*
 * Opens a save dialog from the browse button and writes the chosen path into the target page's
 * fileName and path text.
 */
package t3.export.csv.ui;

import static java.util.Optional.empty;
import static java.util.Optional.of;
import static t3.utils.TextUtils.nullToEmpty;
import static t3.utils.widgets.SwtHelper.saveFileDialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilePickerListener extends SelectionAdapter
    {
      final CsvTargetPage page;

      FilePickerListener(CsvTargetPage page)
      {
        this.page = page;
      }

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // The two filter patterns pair by position with the two names, and differences.csv is
        // offered as the default name.
        String fileSpec =
            saveFileDialog(
                page.parentComposite.getShell(),
                "Select CSV target file",
                true, new String[] { "*.csv", "*" },
                of(new String[] {
                    "CSV File (*.csv)",
                    "All Files (*.*)" }),
                of("differences.csv"),
                empty());

        page.fileName = nullToEmpty(fileSpec);
        // setText can also fire the page's modify listener, which copies the text into fileName
        // and notifies the host as well.
        page.fileText.setText(page.fileName);
        page.pageListener.pageChanged();
      }
    }
