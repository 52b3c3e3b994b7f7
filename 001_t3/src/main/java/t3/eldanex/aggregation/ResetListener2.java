package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * In spite of its name, this appends a new stage at the end.
 */
class ResetListener2 extends SelectionAdapter {
  final AggregationComposite editor;
  
  ResetListener2(AggregationComposite editor) {
    this.editor = editor;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    editor.addStageAtEnd();
  }
}
