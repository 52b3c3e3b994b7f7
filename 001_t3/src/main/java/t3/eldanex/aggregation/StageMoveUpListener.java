/*
 * On selection, calls addStage on the editor at the bound stage's own stageNum, read at click
 * time; for example, stageNum 2 passes 2.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageMoveUpListener extends SelectionAdapter {
  final AggregationComposite editor;
  final Stage stage;
  
  StageMoveUpListener(AggregationComposite editor, Stage stage) {
    this.editor = editor; this.stage = stage;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    editor.addStage(stage.stageNum);
  }
}
