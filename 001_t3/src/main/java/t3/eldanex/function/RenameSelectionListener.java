/*
 * Starts renaming the selected function through the manager's input prompt. Renaming needs exactly
 * one selected name. With several or none selected, a message explains what to select and nothing
 * is renamed. Nothing happens while the list is disabled.
 */
package t3.eldanex.function;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class RenameSelectionListener
extends SelectionAdapter {
  final StoredFunctionManager panel;

  RenameSelectionListener( StoredFunctionManager panel )
  {
    this.panel = panel;
  }



  @Override
  public void widgetSelected( final SelectionEvent e )
  {
    super.widgetSelected( e );
    if( panel.functionList.isEnabled() ) {
      if( panel.functionList.getSelectionCount() > 1 ) {
        MessageDialogs.showMessage(
          panel.getShell(),
          "Rename function",
          "Please select only one function to rename."
        );
      } else if( panel.functionList.getSelectionCount() == 1 ) {
        panel.promptRename( panel.functionList.getSelection()[0] );
      } else {
        MessageDialogs.showMessage(
          panel.getShell(),
          "Rename function",
          "Please select the function you would like to rename."
        );
      }
    }
  }
}
