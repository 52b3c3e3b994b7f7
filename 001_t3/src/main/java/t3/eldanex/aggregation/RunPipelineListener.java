/*
 * Selection handler that runs the pipeline of the editor fixed at construction each time the
 * control is selected.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunPipelineListener extends SelectionAdapter {

  final AggregationComposite editor;
  
  RunPipelineListener(AggregationComposite editor) {
    this.editor = editor;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    editor.runPipeline();
  }
}
