/*
 * Hands the current selection of the page's chosen-fields list to the page's moveUp method.
 */
package t3.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveUpListener extends SelectionAdapter
    {
      final FieldSelectionPage page;

      MoveUpListener(FieldSelectionPage page)
      {
        this.page = page;
      }

      @Override
      public void widgetSelected(SelectionEvent event)
      {
        // The selection is read at click time, so the fields highlighted now are the ones passed
        // on.
        page.moveUp(page.chosenFieldsViewer.getSelection());
      }
    }
