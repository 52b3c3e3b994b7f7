package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Asks the editor to prompt to save its view, the same action as RefreshListener.
 */
class ReloadListener2 extends SelectionAdapter {
  final AggregationComposite editor;
  
  ReloadListener2(AggregationComposite editor) {
    this.editor = editor;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    editor.promptSaveView();
  }
}
