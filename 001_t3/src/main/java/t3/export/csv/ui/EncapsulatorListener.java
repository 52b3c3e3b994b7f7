package t3.export.csv.ui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Takes the typed character as encapsulator; an empty box keeps the previous one.
 */
class EncapsulatorListener implements ModifyListener
    {
      final CsvOptionsPage page;
      final Text text;

      EncapsulatorListener(CsvOptionsPage page, Text text)
      {
        this.page = page;
        this.text = text;
      }

      @Override
      public void modifyText(ModifyEvent e)
      {
        // Only the first character counts, so typing "ab" makes 'a' the encapsulator. Clearing the
        // box leaves the last encapsulator in place.
        if(!text.getText().isEmpty()) {
          page.settings.encapsulator = text.getText().charAt(0);
        }
      }
    }
