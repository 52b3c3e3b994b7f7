/*
 * Selection handler that asks the editor fixed at construction to expand all its stages.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandAllListener extends SelectionAdapter {
  final AggregationComposite editor;
  
  ExpandAllListener(AggregationComposite editor) {
    this.editor = editor;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    editor.expandAllStages();
  }
}
