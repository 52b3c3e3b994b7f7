package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the whole pipeline.
 */
class OpenListener extends SelectionAdapter {

  final AggregationComposite editor;
  
  OpenListener(AggregationComposite editor) {
    this.editor = editor;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    editor.runPipeline();
  }
}
