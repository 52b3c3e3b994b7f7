/*
 * Puts the target page into file mode on a mouse down or double-click on a file-row control,
 * enabling the path field and browse bar.
 */
package t3.export.csv.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class FileModeListener extends MouseAdapter
    {
      final CsvTargetPage page;

      FileModeListener(CsvTargetPage page)
      {
        this.page = page;
      }

      private void selectFile()
      {
        page.clipboardRadio.setSelection(false);
        page.fileRadio.setSelection(true);
        page.fileText.setEnabled(true);
        // Focus moves into the path field so the user can type a file name straight away.
        page.fileText.setFocus();
        page.fileBrowseBar.setEnabled(true);
        page.pageListener.pageChanged();
      }

      @Override
      public void mouseDoubleClick(MouseEvent e)
      {
        selectFile();
      }

      public void mouseDown(MouseEvent e)
      {
        selectFile();
      }
    }
