/*
 * Collection selection step of ExportSettings. The format step routes here only for COLLECTION
 * exports. It is a final page, and Back returns to the format step.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.CollectionSelectionPage;

class CollectionStep extends CollectionSelectionPage {
    final ExportSettings wizard;

    CollectionStep(ExportSettings wizard, ExportModel model) {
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
