package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.AppWindow;

/**
 * Opens the export-from-config dialog in the current app window for this editor.
 */
class ExportFromConfigListener extends SelectionAdapter {
  final AggregationComposite editor;
  
  ExportFromConfigListener(AggregationComposite editor) {
    this.editor = editor;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    AppWindow.current().openExportFromConfig(editor.getFolder());
  }
}
