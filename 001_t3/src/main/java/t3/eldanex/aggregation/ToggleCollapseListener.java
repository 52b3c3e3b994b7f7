/*
 * Selection handler that asks the view fixed at construction to toggle its orientation on each
 * selection.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleCollapseListener extends SelectionAdapter {
  final AggregationStageTab view;
  
  ToggleCollapseListener(AggregationStageTab view) {
    this.view = view;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    view.toggleOrientation();
  }
}
