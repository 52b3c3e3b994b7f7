/*
 * Acts only while the last item of the operator combo is selected. It then replaces the combo text
 * with a dollar sign and leaves the caret at the end of that text.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;

class DollarAppendListener extends SelectionAdapter {
  final AggregationStageTab view;
  
  DollarAppendListener(AggregationStageTab view) {
    this.view = view;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    if(view.operatorCombo.getSelectionIndex() == view.operatorCombo.getItemCount() - 1) {
      view.operatorCombo.setText("$");
      // A zero-width selection at the text length puts the caret after the text; for "$" this is
      // Point(1, 1).
      view.operatorCombo.setSelection(new Point(view.operatorCombo.getText().length(), view.operatorCombo.getText().length()));
    }
  }
}
