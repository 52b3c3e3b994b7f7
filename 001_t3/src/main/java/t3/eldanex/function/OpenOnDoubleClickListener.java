/*
 * Opens the first selected name on a double click in the function list, reusing its tab if one is
 * already open. Ignores clicks while the list is disabled or nothing is selected.
 */
package t3.eldanex.function;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class OpenOnDoubleClickListener
extends MouseAdapter {
  final StoredFunctionManager panel;

  OpenOnDoubleClickListener( StoredFunctionManager panel )
  {
    this.panel = panel;
  }



  @Override
  public void mouseDoubleClick( final MouseEvent e )
  {
    super.mouseDoubleClick( e );
    if( panel.functionList.isEnabled() ) {
      if( panel.functionList.getSelectionCount() > 0 ) {
        String name = panel.functionList.getSelection()[0];
        panel.openFunction( name );
      }
    }
  }
}
