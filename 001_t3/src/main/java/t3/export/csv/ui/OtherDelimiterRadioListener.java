/*
 * Keeps the page's CSV delimiter in step with the Other radio: when it becomes selected, focus
 * jumps to the Other box so the user can type there.
 */
package t3.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

/**
 * Selecting the Other radio uses the character typed in the Other box, if any.
 */
class OtherDelimiterRadioListener extends SelectionAdapter
    {
      final CsvOptionsPage page;
      final Text otherText;
      final Button otherRadio;

      OtherDelimiterRadioListener(CsvOptionsPage page, Text otherText, Button otherRadio)
      {
        this.page = page;
        this.otherText = otherText;
        this.otherRadio = otherRadio;
      }

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // SWT also sends a selection event to the radio that is being deselected, so this check
        // keeps that event from changing anything.
        if(otherRadio.getSelection()) {
          otherText.setFocus();
          // An empty box leaves the previous delimiter in place; only the first character counts,
          // so "ab" gives 'a'.
          if(!otherText.getText().isEmpty()) {
            page.settings.delimiter = otherText.getText().charAt(0);
          }
        }
      }
    }
