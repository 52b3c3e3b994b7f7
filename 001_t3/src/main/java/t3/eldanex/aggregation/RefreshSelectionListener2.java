package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selecting this asks the controller to prompt for saving the view.
 */
class RefreshSelectionListener2 extends SelectionAdapter {        
  final AggregationComposite controller;
  
  RefreshSelectionListener2(AggregationComposite controller)
  {
    this.controller = controller;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Delegates entirely to the controller, so any dialog comes from there.
    this.controller.promptSaveView();
  }                        
}
