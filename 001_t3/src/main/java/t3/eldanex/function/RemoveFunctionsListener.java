/*
 * Handles both remove actions, the toolbar button and the context menu item. One selected name
 * goes to removeFunction, several go to removeFunctions, and none shows a hint. Both remove
 * methods ask for confirmation before anything is deleted.
 */
package t3.eldanex.function;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class RemoveFunctionsListener
extends SelectionAdapter {
  final StoredFunctionManager panel;

  RemoveFunctionsListener( StoredFunctionManager panel )
  {
    this.panel = panel;
  }



  @Override
  public void widgetSelected( final SelectionEvent e )
  {
    super.widgetSelected( e );
    if( panel.functionList.isEnabled() ) {
      List selectedFunctions = Arrays.asList( panel.functionList.getSelection() );
      if( selectedFunctions.size() == 1 ) {
        panel.removeFunction( (String) selectedFunctions.get(0) );
      } else if( selectedFunctions.size() > 1 ) {
        panel.removeFunctions( selectedFunctions );
      } else {
        MessageDialogs.showMessage(
          panel.getShell(),
          "Remove function(s)",
          "Please select the function you would like to remove from the database."
        );
      }
      // Fires for every click while the list is enabled, including a cancelled confirmation or an
      // empty selection.
      panel.fireStateChanged();
    }
  }
}
