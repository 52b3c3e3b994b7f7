package t3.export.csv.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Delete or Backspace in the list of chosen fields removes the selected fields.
 */
class ChosenFieldsKeyListener extends KeyAdapter
    {
      final FieldSelectionPage page;

      ChosenFieldsKeyListener(FieldSelectionPage page)
      {
        this.page = page;
      }

      @Override
      public void keyPressed(KeyEvent e)
      {
        // Both Delete and Backspace remove, so either key works on every platform.
        if(e.keyCode == SWT.DEL || e.keyCode == SWT.BS) {
          page.removeSelected(page.chosenFieldsViewer.getSelection());
        }
      }
    }
