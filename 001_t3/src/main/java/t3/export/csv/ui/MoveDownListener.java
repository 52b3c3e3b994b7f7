/*
 * Button handler that passes the chosen-fields viewer's current selection to the page's moveDown;
 * the page itself moves the fields.
 */
package t3.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveDownListener extends SelectionAdapter
    {
      final FieldSelectionPage page;

      MoveDownListener(FieldSelectionPage page)
      {
        this.page = page;
      }

      @Override
      public void widgetSelected(SelectionEvent event)
      {
        page.moveDown(page.chosenFieldsViewer.getSelection());
      }
    }
