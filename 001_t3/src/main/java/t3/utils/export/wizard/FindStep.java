/*
 * Find query step of ExportSettings, reached from the loading step for FIND_QUERY sources. Next
 * goes to the format step and Back to the starting page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.FindQueryPage;

class FindStep extends FindQueryPage {
    final ExportSettings wizard;

    FindStep(ExportSettings wizard, ExportModel model) {
        super(model);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        return wizard.formatPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.getStartingPage();
    }
}
