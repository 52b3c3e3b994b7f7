/*
 * Reacts to a pick in the delimiter combo by applying the chosen delimiter to the panel's shared
 * CSVFormat and recording it in the export model's CSV options. Choosing "Other" only reveals the
 * custom-delimiter panel and focuses its text field. Any other entry is matched to a Delimiter by
 * its description. Either way the format combo and the stored preset switch to "Custom", then the
 * preview is refreshed and onEdited runs.
 */
package t3.utils.export.options;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.Delimiter;

class CsvDelimiterListener extends SelectionAdapter {
  final CsvExportOptionsPanel editor;
  final Combo delimiterCombo;
  final Composite customPanel;
  final Text customDelimiterText;
  final Combo formatCombo;

  CsvDelimiterListener(CsvExportOptionsPanel editor, Combo delimiterCombo, Composite customPanel,
      Text customDelimiterText, Combo formatCombo) {
    this.editor = editor;
    this.delimiterCombo = delimiterCombo;
    this.customPanel = customPanel;
    this.customDelimiterText = customDelimiterText;
    this.formatCombo = formatCombo;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Builds the format on first use, and starts from the selected predefined format. "Custom" is
    // not a predefined CSVFormat constant, so in that case the format is rebuilt from the stored
    // delimiter.
    if (editor.csvFormat == null || !editor.exportModel.getCsvOptions().presetName.equals("Custom")) {
      if (editor.exportModel.getCsvOptions().presetName.equals("Custom")) {
        editor.csvFormat = CSVFormat.newFormat(editor.exportModel.getCsvOptions().delimiter);
      } else {
        editor.csvFormat = CSVFormat.valueOf(editor.exportModel.getCsvOptions().presetName);
      }
    }
    if (delimiterCombo.getText().equals("Other")) {
      customPanel.setVisible(true);
      customDelimiterText.setFocus();
      customPanel.requestLayout();

    } else {
      customPanel.setVisible(false);
      String delimiterName = delimiterCombo.getText();
      // An entry with no matching description falls back to COMMA, so this branch always has a
      // delimiter to apply.
      Delimiter delimiter = Arrays.stream(Delimiter.values())
          .filter(d -> d.getDescription().equals(delimiterName))
          .findAny()
          .orElse(Delimiter.COMMA);
      // CSVFormat rejects some delimiters, such as a line break, with an exception; the listener
      // then returns before the model's delimiter, the preset or the preview change.
      try {
        editor.csvFormat = editor.csvFormat.withDelimiter(delimiter.getDelimiter());
      } catch (Exception ignored) {
        return;
      }

      editor.exportModel.getCsvOptions().delimiter = editor.csvFormat.getDelimiter();
    }
    // This is reached for "Other" too, so revealing the custom field already marks the preset as
    // "Custom" even though the delimiter has not changed.
    formatCombo.select(formatCombo.indexOf("Custom"));
    editor.exportModel.getCsvOptions().presetName = "Custom";
    editor.updatePreview();
    editor.onEdited.run();
  }
}
