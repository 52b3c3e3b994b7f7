/*
 * Selection handler that calls promptSaveView on the editor fixed at construction each time the
 * control is selected.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveViewListener extends SelectionAdapter {
  final AggregationComposite editor;
  
  SaveViewListener(AggregationComposite editor) {
    this.editor = editor;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    editor.promptSaveView();
  }
}
