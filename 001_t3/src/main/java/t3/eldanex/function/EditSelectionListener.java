/*
 * Handles the "edit selected" menu item of the function list. With two or more names selected it
 * loads them all into tabs. With one name it opens that function, reusing an open tab if there is
 * one. With none it asks the user to pick a function. Nothing happens while the list is disabled,
 * which is the case before the first list arrives and when the database has no functions.
 */
package t3.eldanex.function;

import java.util.Arrays;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class EditSelectionListener
extends SelectionAdapter {
  final StoredFunctionManager panel;

  EditSelectionListener( StoredFunctionManager panel )
  {
    this.panel = panel;
  }



  @Override
  public void widgetSelected( final SelectionEvent e )
  {
    super.widgetSelected( e );
    if( panel.functionList.isEnabled() ) {
      if( panel.functionList.getSelectionCount() > 1 ) {
        panel.loadFunctions( Arrays.asList( panel.functionList.getSelection() ) );
      } else if( panel.functionList.getSelectionCount() == 1 ) {
        String name = panel.functionList.getSelection()[0];
        panel.openFunction( name );
      } else {
        MessageDialogs.showMessage(
          panel.getShell(),
          "Edit function(s)",
          "Please select the function you would like to edit."
        );
      }
    }
  }
}
