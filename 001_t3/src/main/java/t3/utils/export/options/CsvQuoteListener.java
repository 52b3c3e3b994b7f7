/*
 * On each key release in the quote field, applies the typed quote character to the shared
 * CSVFormat and the model, then marks the preset "Custom", refreshes the preview and runs
 * onEdited. While a predefined preset is active, the format is first rebuilt from that preset's
 * name, so edits start from it.
 */
package t3.utils.export.options;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

class CsvQuoteListener extends KeyAdapter {
  final CsvExportOptionsPanel editor;
  final Text quoteText;
  final Combo formatCombo;

  CsvQuoteListener(CsvExportOptionsPanel editor, Text quoteText, Combo formatCombo) {
    this.editor = editor;
    this.quoteText = quoteText;
    this.formatCombo = formatCombo;
  }

  @Override
  public void keyReleased(KeyEvent ke) {
    if (!editor.exportModel.getCsvOptions().presetName.equals("Custom")) {
      editor.csvFormat = CSVFormat.valueOf(editor.exportModel.getCsvOptions().presetName);
    }
    String quoteString = quoteText.getText();
    // An empty field skips this block, so the quote stays as it was while the preset still becomes
    // "Custom"; otherwise only the first character counts, e.g. "ab" gives 'a'.
    if (!quoteString.isEmpty()) {
      char quoteChar = quoteText.getText().charAt(0);
      try {
        editor.csvFormat = editor.csvFormat.withQuote(quoteChar);
      } catch (Exception ignored) {
        // A character that CSVFormat rejects cancels the key event and returns before the preset
        // or the preview change.
        ke.doit = false;
        return;
      }
      editor.exportModel.getCsvOptions().quoteChar = editor.csvFormat.getQuoteCharacter();
    }
    formatCombo.select(formatCombo.indexOf("Custom"));
    editor.exportModel.getCsvOptions().presetName = "Custom";
    editor.updatePreview();
    editor.onEdited.run();
  }
}
