/*
 * Relays a widget selection event to its page by passing the chosen-fields viewer's current
 * selection to removeSelected.
 */
package t3.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectedListener extends SelectionAdapter
    {
      final FieldSelectionPage page;

      RemoveSelectedListener(FieldSelectionPage page)
      {
        this.page = page;
      }

      @Override
      public void widgetSelected(SelectionEvent event)
      {
        // The selection is read when the event fires, not stored.
        page.removeSelected(page.chosenFieldsViewer.getSelection());
      }
    }
