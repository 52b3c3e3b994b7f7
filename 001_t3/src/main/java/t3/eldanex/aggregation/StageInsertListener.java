package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * In spite of its name, this deletes the bound stage.
 */
class StageInsertListener extends SelectionAdapter {
  final AggregationComposite editor;
  final Stage stage;
  
  StageInsertListener(AggregationComposite editor, Stage stage) {
    this.editor = editor; this.stage = stage;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    editor.removeStage(stage, true);
  }
}
