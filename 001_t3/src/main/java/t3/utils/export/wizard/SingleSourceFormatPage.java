/*
 * Format page of SingleSourceWizard. Its previous page is inherited unchanged.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ExportFormatPage;

class SingleSourceFormatPage extends ExportFormatPage {

    final SingleSourceWizard wizard;

    SingleSourceFormatPage(SingleSourceWizard wizard, ExportModel model) {
        super(model);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        // Only COLLECTION exports continue to the collection page. Every other type ends the
        // wizard here.
        switch (wizard.model.exportType) {
            case COLLECTION:
                return wizard.collectionPage;
            default:
                return null;
        }
    }
}
