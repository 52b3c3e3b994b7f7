/*
 * Connection tree selection step of ExportSettings, reached from the source step for
 * CONNECTION_TREE_ITEM sources. Next goes to the format step and Back to the starting page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ConnTreeSelectionPage;

class ConnTreeStep extends ConnTreeSelectionPage {
    final ExportSettings wizard;

    ConnTreeStep(ExportSettings wizard, ExportModel model) {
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
