/*
 * Key handler for the custom delimiter text. After each key release it takes the first character
 * and derives a new CSVFormat with it. It stores the resulting delimiter in the model, then
 * refreshes the preview and signals an edit.
 */
package t3.utils.export.options;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;

class DelimiterKeyListener extends KeyAdapter {
    final CsvExportOptionsPanel panel;
    final Text delimiterField;

    DelimiterKeyListener(CsvExportOptionsPanel panel, Text delimiterField) {
        this.panel = panel;
        this.delimiterField = delimiterField;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // An empty field leaves the current delimiter unchanged.
        if (!delimiterField.getText().isEmpty()) {
            final char delim = delimiterField.getText().charAt(0);
            try {
                panel.csvFormat = panel.csvFormat.withDelimiter(delim);
            } catch (final Exception ex) {
                e.doit = false; // delimiter rejected by the CSV format: cancel the key event
                return;
            }
            // The delimiter is read back from the format, so the model holds exactly what
            // CSVFormat accepted.
            panel.exportModel.getCsvOptions().delimiter = panel.csvFormat.getDelimiter();
            panel.updatePreview();
            panel.onEdited.run();
        }
    }
}
