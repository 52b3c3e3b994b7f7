/*
 * Writes the Other box's first character into the page's delimiter as the user types; the radio
 * listener covers the case where text was typed before the radio was picked.
 */
package t3.export.csv.ui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

/**
 * Typing in the Other box uses its character as delimiter while the Other radio is selected.
 */
class OtherDelimiterTextListener implements ModifyListener
    {
      final CsvOptionsPage page;
      final Button otherRadio;
      final Text otherText;

      OtherDelimiterTextListener(CsvOptionsPage page, Button otherRadio, Text otherText)
      {
        this.page = page;
        this.otherRadio = otherRadio;
        this.otherText = otherText;
      }

      @Override
      public void modifyText(ModifyEvent e)
      {
        // Both conditions are needed: text typed while another radio is chosen must not change the
        // delimiter, and clearing the box keeps the last one.
        if(otherRadio.getSelection() && !otherText.getText().isEmpty()) {
          page.settings.delimiter = otherText.getText().charAt(0);
        }
      }
    }
