/*
 * Sets the CSV empty-field strategy from the combo's label, then redraws the document preview with
 * the tab's current preview row count before marking the tab changed.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.formatoptions.CsvOptions;

class EmptyFieldSelectionListener extends SelectionAdapter {
    final CsvImportTab tab;

    EmptyFieldSelectionListener(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A label matching none of the cases keeps the previous strategy, but the preview is still
        // redrawn.
        switch (tab.emptyFieldsCombo.getText()) {
            case "Import as Null":
                tab.csvOptions.emptyFieldStrategy = CsvOptions.EmptyFieldImportStrategy.MAKE_NULL;
                break;
            case "Import as empty string":
                tab.csvOptions.emptyFieldStrategy = CsvOptions.EmptyFieldImportStrategy.MAKE_EMPTY_STRING;
                break;
            case "Exclude":
                tab.csvOptions.emptyFieldStrategy = CsvOptions.EmptyFieldImportStrategy.EXCLUDE;
                break;
        }
        tab.updateDocumentPreview(tab.previewRowCount);
        tab.markChanged();
    }
}
