/*
 * Handles a pick in the preset combo. It stores the new preset name, resolves the CSVFormat that
 * preset stands for, then pushes that format's delimiter, quote and record separator into the
 * delimiter, quote and separator widgets and into the model's CSV options. For a predefined name
 * the format comes from CSVFormat.valueOf and the custom-delimiter text is cleared. For "Custom"
 * the panel's shared format is kept, or is created from the previous preset on first use. The
 * preview refresh and onEdited run last, once model and widgets agree.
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
import t3.utils.export.formatoptions.RecordSeparator;

class CsvFormatListener extends SelectionAdapter {
  final CsvExportOptionsPanel editor;
  final Combo formatCombo;
  final Text customDelimiterText;
  final Combo delimiterCombo;
  final Composite customPanel;
  final Text quoteText;
  final Combo separatorCombo;

  CsvFormatListener(CsvExportOptionsPanel editor, Combo formatCombo, Text customDelimiterText,
      Combo delimiterCombo, Composite customPanel, Text quoteText, Combo separatorCombo) {
    this.editor = editor;
    this.formatCombo = formatCombo;
    this.customDelimiterText = customDelimiterText;
    this.delimiterCombo = delimiterCombo;
    this.customPanel = customPanel;
    this.quoteText = quoteText;
    this.separatorCombo = separatorCombo;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // This is read before it is overwritten, so that switching to "Custom" with no shared format
    // yet can start from the preset that was active; valueOf throws if that name is not a
    // predefined format.
    String prevSelection = editor.exportModel.getCsvOptions().presetName;
    String selection = formatCombo.getText();
    editor.exportModel.getCsvOptions().presetName = selection;
    CSVFormat csvFormat;
    if (selection.equals("Custom")) {
      if (editor.csvFormat == null) {
        editor.csvFormat = CSVFormat.valueOf(prevSelection);
      }
      csvFormat = editor.csvFormat;
    } else {
      // A predefined pick does not replace editor.csvFormat; the delimiter, quote and separator
      // listeners rebuild it from presetName while the preset is not "Custom".
      csvFormat = CSVFormat.valueOf(formatCombo.getText());
      customDelimiterText.setText("");
    }

    // Delimiters are matched by character; a character that no Delimiter entry carries selects
    // "Other" and is shown in the custom field.
    Delimiter delimiter = Arrays.stream(Delimiter.values())
        .filter(d -> d.getDelimiter() == csvFormat.getDelimiter())
        .findAny()
        .orElse(null);
    if (delimiter == null) {
      delimiterCombo.select(delimiterCombo.indexOf("Other"));
      customPanel.setVisible(true);
      customDelimiterText.setText(Character.toString(csvFormat.getDelimiter()));
    } else {
      customPanel.setVisible(false);
      delimiterCombo.select(delimiterCombo.indexOf(delimiter.getDescription()));
    }
    String quoteString = csvFormat.getQuoteCharacter() == null
        ? ""
        : String.valueOf(csvFormat.getQuoteCharacter());
    quoteText.setText(quoteString);

    // Only "\r\n" maps to the Windows entry; every other separator is shown as the Unix one.
    RecordSeparator separator = csvFormat.getRecordSeparator().equals("\r\n")
        ? RecordSeparator.WINDOWS_LF
        : RecordSeparator.UNIX_LF;
    separatorCombo.select(separatorCombo.indexOf(separator.getDescription()));

    editor.exportModel.getCsvOptions().delimiter = csvFormat.getDelimiter();
    // The flag is set only when the separator is exactly "\n".
    editor.exportModel.getCsvOptions().unixLineEndings = csvFormat.getRecordSeparator().equals("\n");
    editor.exportModel.getCsvOptions().quoteChar = csvFormat.getQuoteCharacter();
    editor.updatePreview();
    editor.onEdited.run();
  }
}
