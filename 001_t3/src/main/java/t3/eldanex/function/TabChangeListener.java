/*
 * Notifies the owning manager's state listeners each time a tab in its tab folder is selected.
 */
package t3.eldanex.function;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabChangeListener
extends SelectionAdapter {
  final StoredFunctionManager panel;

  TabChangeListener( StoredFunctionManager panel )
  {
    this.panel = panel;
  }



  @Override
  public void widgetSelected( SelectionEvent e )
  {
    panel.fireStateChanged();
  }
}
