/*
 * Button handler that passes the available-fields viewer's current selection to the page's
 * addSelected, the same call the Enter key makes.
 */
package t3.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddSelectedListener extends SelectionAdapter
    {
      final FieldSelectionPage page;

      AddSelectedListener(FieldSelectionPage page)
      {
        this.page = page;
      }

      @Override
      public void widgetSelected(SelectionEvent event)
      {
        page.addSelected(page.allFieldsViewer.getSelection());
      }
    }
