package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.CollectionSelectionPage;

/**
 * Last page of QueryResultExportWizard, reached only for COLLECTION exports. Back returns to the format
 * page.
 */
class CollectionSourcePage extends CollectionSelectionPage {
    final QueryResultExportWizard wizard;

    CollectionSourcePage(QueryResultExportWizard wizard, ExportModel model) {
        super(model);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        // null makes this the last page, so Next stays disabled here.
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Back goes to the format page held by the wizard, not to the page before this one in the
        // added order.
        return wizard.sourcePage;
    }
}
