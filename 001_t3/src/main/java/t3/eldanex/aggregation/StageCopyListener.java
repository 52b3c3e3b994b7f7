/*
 * On selection, calls moveStageUp on the editor with the stage bound at construction, passing
 * true.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageCopyListener extends SelectionAdapter {
  final AggregationComposite editor;
  final Stage stage;
  
  StageCopyListener(AggregationComposite editor, Stage stage) {
    this.editor = editor; this.stage = stage;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    editor.moveStageUp(stage, true);
  }
}
