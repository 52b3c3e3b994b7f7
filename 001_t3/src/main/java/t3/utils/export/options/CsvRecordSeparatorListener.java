/*
 * Applies the line ending picked in the separator combo to the shared CSVFormat and records in the
 * model's CSV options whether it is the Unix one. The format is taken from the active preset
 * unless a custom format already exists. The preset is then switched to "Custom", and the preview
 * refresh and onEdited run last.
 */
package t3.utils.export.options;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import t3.utils.export.formatoptions.RecordSeparator;

class CsvRecordSeparatorListener extends SelectionAdapter {
  final CsvExportOptionsPanel editor;
  final Combo formatCombo;
  final Combo separatorCombo;
  final RecordSeparator defaultSeparator;

  CsvRecordSeparatorListener(CsvExportOptionsPanel editor, Combo formatCombo, Combo separatorCombo,
      RecordSeparator defaultSeparator) {
    this.editor = editor;
    this.formatCombo = formatCombo;
    this.separatorCombo = separatorCombo;
    this.defaultSeparator = defaultSeparator;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // While csvFormat is null or a predefined format is selected, formatName must name a
    // predefined CSVFormat constant or valueOf throws.
    if (editor.csvFormat == null
        || !"Custom".equals(editor.exportModel.getCsvOptions().presetName)) {
      editor.csvFormat = CSVFormat.valueOf(editor.exportModel.getCsvOptions().presetName);
    }
    // The preset is marked "Custom" before the separator is applied; the check above has already
    // read the old name.
    formatCombo.select(formatCombo.indexOf("Custom"));
    editor.exportModel.getCsvOptions().presetName = "Custom";
    String separatorName = separatorCombo.getText();
    // The combo text is matched by description; an unknown entry falls back to the separator
    // passed in at construction.
    String separatorChars = Arrays.stream(RecordSeparator.values())
        .filter(d -> d.getDescription().equals(separatorName))
        .findAny()
        .orElse(defaultSeparator)
        .getSeparator();
    editor.csvFormat = editor.csvFormat.withRecordSeparator(separatorChars);
    // This is true only when the chosen characters equal the UNIX_LF separator.
    editor.exportModel.getCsvOptions().unixLineEndings =
        separatorChars.equals(RecordSeparator.UNIX_LF.getSeparator());
    editor.updatePreview();
    editor.onEdited.run();
  }
}
