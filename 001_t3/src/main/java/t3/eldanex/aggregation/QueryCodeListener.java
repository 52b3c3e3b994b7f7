/*
 * Asks the application window that is current at click time to open query code for the editor
 * given at construction.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.AppWindow;

class QueryCodeListener extends SelectionAdapter {
  final AggregationComposite editor;
  
  QueryCodeListener(AggregationComposite editor) {
    this.editor = editor;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    AppWindow.current().openQueryCode(editor);
  }
}
