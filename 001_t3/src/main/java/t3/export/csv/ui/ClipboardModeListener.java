/*
 * Puts the target page into clipboard mode on a mouse down or double-click on a clipboard control,
 * writing straight into the page's package-private widgets.
 */
package t3.export.csv.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ClipboardModeListener extends MouseAdapter
    {
      final CsvTargetPage page;

      ClipboardModeListener(CsvTargetPage page)
      {
        this.page = page;
      }


      private void selectClipboard()
      {
        page.clipboardRadio.setSelection(true);
        page.fileRadio.setSelection(false);
        page.fileText.setEnabled(false);
        page.fileBrowseBar.setEnabled(false);
        // Notifies the host only after the widgets are switched, so it sees the new mode.
        page.pageListener.pageChanged();
      }

      @Override
      public void mouseDoubleClick(MouseEvent e)
      {
        selectClipboard();
      }

      public void mouseDown(MouseEvent e)
      {
        selectClipboard();
      }
    }
