/*
 * Collection selection page of SingleSourceWizard. The format page routes here only for COLLECTION
 * exports. It is the final page, and Back returns to the format page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.CollectionSelectionPage;

class SingleSourceCollectionPage extends CollectionSelectionPage {

    final SingleSourceWizard wizard;

    SingleSourceCollectionPage(SingleSourceWizard wizard, ExportModel model) {
        super(model);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.formatPage;
    }
}
