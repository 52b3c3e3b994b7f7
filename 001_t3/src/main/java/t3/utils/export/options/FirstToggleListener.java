/*
 * Copies the first toggle's checked state into the CSV options' escapeControlChars flag, then
 * refreshes the preview and runs onEdited. Unlike the delimiter, quote and separator listeners, it
 * leaves the preset unchanged.
 */
package t3.utils.export.options;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class FirstToggleListener extends SelectionAdapter {
  final CsvExportOptionsPanel editor;
  final Button firstToggle;

  FirstToggleListener(CsvExportOptionsPanel editor, Button firstToggle) {
    this.editor = editor;
    this.firstToggle = firstToggle;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    editor.exportModel.getCsvOptions().escapeControlChars = firstToggle.getSelection();
    editor.updatePreview();
    editor.onEdited.run();
  }
}
