/*
 * Writes a fixed character into the page settings' delimiter when its radio becomes selected.
 */
package t3.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * A delimiter radio takes its character when it becomes selected.
 */
class DelimiterListener extends SelectionAdapter
    {
      final CsvOptionsPage page;
      final Button radio;
      final char delimiter;

      DelimiterListener(CsvOptionsPage page, Button radio, char delimiter)
      {
        this.page = page;
        this.radio = radio;
        this.delimiter = delimiter;
      }

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // SWT also sends a selection event to the radio that was just deselected; checking the
        // state keeps that radio from overwriting the new choice.
        if(radio.getSelection()) {
          page.settings.delimiter = delimiter;
        }
      }
    }
