/*
 * Copies the third toggle's checked state into the CSV options' addHeaders flag, then refreshes
 * the preview and runs onEdited. Unlike the delimiter, quote and separator listeners, it leaves
 * the preset unchanged.
 */
package t3.utils.export.options;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ThirdToggleListener extends SelectionAdapter {
  final CsvExportOptionsPanel editor;
  final Button thirdToggle;

  ThirdToggleListener(CsvExportOptionsPanel editor, Button thirdToggle) {
    this.editor = editor;
    this.thirdToggle = thirdToggle;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    editor.exportModel.getCsvOptions().addHeaders = thirdToggle.getSelection();
    editor.updatePreview();
    editor.onEdited.run();
  }
}
