/*
 * Maps the delimiter combo's chosen label to the CSV delimiter character and turns on the
 * free-text field only for a custom delimiter. After any selection it marks the tab changed and
 * refreshes the preview.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.formatoptions.Delimiter;

class DelimiterSelectionListener extends SelectionAdapter {
    final CsvImportTab tab;

    DelimiterSelectionListener(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String selected = tab.delimiterCombo.getText();
        if (!selected.equals("Other")) {
            // Labels must match exactly; a fixed label matching no case leaves the delimiter
            // unchanged but still disables the custom field.
            switch (selected) {
                case "Comma (,)":
                    tab.csvOptions.delimiter = Delimiter.COMMA.getDelimiter();
                    break;
                case "Semicolon (;)":
                    tab.csvOptions.delimiter = Delimiter.SEMICOLON.getDelimiter();
                    break;
                case "Tab (\\t)":
                    tab.csvOptions.delimiter = Delimiter.TAB.getDelimiter();
                    break;
                case "Space ( )":
                    tab.csvOptions.delimiter = Delimiter.SPACE.getDelimiter();
                    break;
                case "Dot (.)":
                    tab.csvOptions.delimiter = Delimiter.DOT.getDelimiter();
                    break;
                case "Ampersand (&)":
                    tab.csvOptions.delimiter = Delimiter.AMPERSAND.getDelimiter();
                    break;
                case "Dash (-)":
                    tab.csvOptions.delimiter = Delimiter.DASH.getDelimiter();
                    break;
                case "Slash (/))":
                    tab.csvOptions.delimiter = Delimiter.SLASH.getDelimiter();
                    break;
            }
            tab.otherDelimiterText.setEnabled(false);
        } else {
            tab.otherDelimiterText.setEnabled(true);
            tab.otherDelimiterText.setFocus();
            // Choosing Other with an empty field keeps the previous delimiter; otherwise only the
            // first character is used, so typing ;; gives a single semicolon.
            if (!tab.otherDelimiterText.getText().isEmpty()) {
                tab.csvOptions.delimiter = tab.otherDelimiterText.getText().charAt(0);
            }
        }
        tab.markChanged();
        tab.refreshPreview();
    }
}
