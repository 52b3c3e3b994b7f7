/*
 * On selection, passes the include checkbox's current checked state to the view's setIncluded.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionApplyListener extends SelectionAdapter {
  final AggregationStageTab view;
  
  SelectionApplyListener(AggregationStageTab view) {
    this.view = view;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    view.setIncluded(view.includeCheckbox.getSelection());
  }
}
