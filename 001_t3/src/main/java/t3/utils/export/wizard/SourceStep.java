/*
 * Source step of ExportSettings. It chooses the next step from the model's source type and starts
 * the loading step's parsing once the wizard asks whether it can move there.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ExportSourcePage;
import t3.utils.export.wizard2.ExportSourceType;

class SourceStep extends ExportSourcePage {
    final ExportSettings wizard;
    SourceStep(ExportSettings wizard, ExportModel model) {
        super(model);
        this.wizard = wizard;
    }

    @Override
    public boolean canGoNext() {
        // Parsing is started before the inherited check, so it runs even if super.canGoNext then
        // refuses, and it may start again on each call.
        if (this.getNextPage().equals(wizard.loadingPage)) {
            wizard.loadingPage.startParsing();
        }
        return super.canGoNext();
    }

    @Override
    public IWizardPage getNextPage() {
        if (wizard.model.sourceType.equals(ExportSourceType.CONNECTION_TREE_ITEM)) {
            return wizard.connTreePage;
        }
        else {
            return wizard.loadingPage;
        }
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Null marks this as the first page.
        return null;
    }
}
