/*
 * On selection, calls runInput on the editor with the bound stage's index, which is read at click
 * time.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageShowInputListener extends SelectionAdapter {
  final AggregationComposite editor;
  final Stage stage;
  
  StageShowInputListener(AggregationComposite editor, Stage stage) {
    this.editor = editor; this.stage = stage;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    editor.runInput(stage.getIndex());
  }
}
