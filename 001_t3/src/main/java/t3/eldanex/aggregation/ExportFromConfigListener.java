package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.AppWindow;

/**
 * Opens a script file in the selected tab of this editor's folder, through the current app window.
 */
class ExportFromConfigListener extends SelectionAdapter {
  final AggregationComposite editor;
  
  ExportFromConfigListener(AggregationComposite editor) {
    this.editor = editor;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    AppWindow.current().openScriptInSelectedTab(editor.getFolder());
  }
}
