package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * In spite of its name, this duplicates the bound stage.
 */
class StageEditListener extends SelectionAdapter {
  final AggregationComposite editor;
  final Stage stage;
  
  StageEditListener(AggregationComposite editor, Stage stage) {
    this.editor = editor; this.stage = stage;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    editor.insertStageAfter(stage);
  }
}
