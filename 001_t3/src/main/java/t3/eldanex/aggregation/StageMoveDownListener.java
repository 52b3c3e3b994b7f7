/*
 * On selection, calls addStage on the editor at the bound stage's stageNum plus one, read at click
 * time; for example, stageNum 2 passes 3.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageMoveDownListener extends SelectionAdapter {
  final AggregationComposite editor;
  final Stage stage;
  
  StageMoveDownListener(AggregationComposite editor, Stage stage) {
    this.editor = editor; this.stage = stage;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    editor.addStage(stage.stageNum + 1);
  }
}
