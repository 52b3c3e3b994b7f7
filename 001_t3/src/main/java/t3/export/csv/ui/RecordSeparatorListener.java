/*
 * Turns the record separator combo's choice into the page's unixNewlines flag each time the user
 * picks an entry.
 */
package t3.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

/**
 * Item 0 of the combo is Unix line endings, item 1 Windows.
 */
class RecordSeparatorListener extends SelectionAdapter
    {
      final CsvOptionsPage page;
      final Combo combo;

      RecordSeparatorListener(CsvOptionsPage page, Combo combo)
      {
        this.page = page;
        this.combo = combo;
      }

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // Any index other than 0, including -1 when nothing is selected, yields false, meaning
        // Windows line endings.
        page.settings.unixNewlines = combo.getSelectionIndex() == 0;
      }
    }
