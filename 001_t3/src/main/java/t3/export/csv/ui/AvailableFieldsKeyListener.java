/*
 * Key handler on the available-fields list. Both the main and the keypad Enter key pass the
 * viewer's current selection to addSelected, like the add button.
 */
package t3.export.csv.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Enter in the list of available fields adds the selected fields.
 */
class AvailableFieldsKeyListener extends KeyAdapter
    {
      final FieldSelectionPage page;

      AvailableFieldsKeyListener(FieldSelectionPage page)
      {
        this.page = page;
      }

      @Override
      public void keyPressed(KeyEvent e)
      {
        if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
          page.addSelected(page.allFieldsViewer.getSelection());
        }
      }
    }
