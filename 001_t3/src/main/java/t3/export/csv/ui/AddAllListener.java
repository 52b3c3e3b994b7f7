/*
 * Relays a button selection to FieldSelectionPage.selectAll, which replaces the chosen fields with
 * all available ones.
 */
package t3.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddAllListener extends SelectionAdapter
    {
      final FieldSelectionPage page;

      AddAllListener(FieldSelectionPage page)
      {
        this.page = page;
      }

      @Override
      public void widgetSelected(SelectionEvent event)
      {
        page.selectAll();
      }
    }
