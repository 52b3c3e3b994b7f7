/*
 * Keeps the page settings' emptyNullFields flag equal to its check box, reading the box on every
 * selection event, so both checking and unchecking take effect.
 */
package t3.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class EmptyNullFieldsListener extends SelectionAdapter
    {
      final CsvOptionsPage page;
      final Button checkbox;

      EmptyNullFieldsListener(CsvOptionsPage page, Button checkbox)
      {
        this.page = page;
        this.checkbox = checkbox;
      }

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        page.settings.emptyNullFields = checkbox.getSelection();
      }
    }
