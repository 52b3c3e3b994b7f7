/*
 * Copies the second toggle's checked state into the CSV options' nullAsEmpty flag, then refreshes
 * the preview and runs onEdited. Unlike the delimiter, quote and separator listeners, it leaves
 * the preset unchanged.
 */
package t3.utils.export.options;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class SecondToggleListener extends SelectionAdapter {
  final CsvExportOptionsPanel editor;
  final Button secondToggle;

  SecondToggleListener(CsvExportOptionsPanel editor, Button secondToggle) {
    this.editor = editor;
    this.secondToggle = secondToggle;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    editor.exportModel.getCsvOptions().nullAsEmpty = secondToggle.getSelection();
    editor.updatePreview();
    editor.onEdited.run();
  }
}
