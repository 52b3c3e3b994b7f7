package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ExportFormatPage;

/**
 * Format page of QueryResultExportWizard, after the query result source page. Next goes to the collection
 * page only for COLLECTION exports.
 */
class SourceFormatPage extends ExportFormatPage {
    final QueryResultExportWizard wizard;

    SourceFormatPage(QueryResultExportWizard wizard, ExportModel model) {
        super(model);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        // A null exportType throws NullPointerException in this switch.
        switch (wizard.model.exportType) {
            case COLLECTION:
                return wizard.collectionPage;
            default:
                // For every other type, null ends the wizard on this page.
                return null;
        }
    }
}
