/*
 * Asks the application window that is current at click time to open stored functions for the
 * editor given at construction.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.AppWindow;

class StoredFunctionsListener extends SelectionAdapter {
  final AggregationComposite editor;
  
  StoredFunctionsListener(AggregationComposite editor) {
    this.editor = editor;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    AppWindow.current().openStoredFunctions(editor);
  }
}
