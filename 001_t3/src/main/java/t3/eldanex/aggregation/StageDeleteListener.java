/*
 * On selection, calls runOutput on the editor with the bound stage's index. The index is read at
 * click time, not at construction.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageDeleteListener extends SelectionAdapter {
  final AggregationComposite editor;
  final Stage stage;
  
  StageDeleteListener(AggregationComposite editor, Stage stage) {
    this.editor = editor; this.stage = stage;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    editor.runOutput(stage.getIndex());
  }
}
