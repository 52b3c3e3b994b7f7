package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.CollectionSelectionPage;

/**
 * Collection selection page for QueryResultExportWizard. It is always last, and Back returns to the source
 * page.
 */
class RowLayouts extends CollectionSelectionPage {

    final QueryResultExportWizard wizard;

    RowLayouts(QueryResultExportWizard wizard, ExportModel model) {
        super(model);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.sourcePage;
    }
}
