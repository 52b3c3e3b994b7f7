package t3.eldanex.function;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Any tab switch in the editor folder notifies listeners that the panel changed.
 */
class RefreshSelectionListener
extends SelectionAdapter {
  final StoredFunctionManager panel;

  RefreshSelectionListener( StoredFunctionManager panel )
  {
    this.panel = panel;
  }



  @Override
  public void widgetSelected( SelectionEvent e )
  {
    panel.fireStateChanged();
  }
}
