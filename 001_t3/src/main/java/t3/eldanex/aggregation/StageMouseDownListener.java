/*
 * On any mouse-button press, asks the view to restore its split for the index fixed at
 * construction.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class StageMouseDownListener extends MouseAdapter {
  final AggregationStageTab view;
  final int index;
  
  StageMouseDownListener(AggregationStageTab view, int index) {
    this.view = view;
    this.index = index;
  }

  public void mouseDown(MouseEvent e) {
    view.restoreSplit(index);
  }
}
