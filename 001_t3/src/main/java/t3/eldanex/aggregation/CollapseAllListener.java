/*
 * Selection handler that asks the editor fixed at construction to collapse all its stages.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseAllListener extends SelectionAdapter {
  final AggregationComposite editor;
  
  CollapseAllListener(AggregationComposite editor) {
    this.editor = editor;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    editor.collapseAllStages();
  }
}
