/*
 * Loading step of ExportSettings, reached from the source step for sources that are not connection
 * tree items. Next is the aggregate or find step, chosen by the model's source type. Any other
 * type yields null, which ends navigation. Back returns to the starting page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ClipboardLoadingPage;
import t3.utils.export.wizard2.ExportSourceType;

class LoadingStep extends ClipboardLoadingPage {
    final ExportSettings wizard;

    LoadingStep(ExportSettings wizard, ExportModel model) {
        super(model);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        if (model.sourceType.equals(ExportSourceType.AGGREGATE_QUERY)) {
            return wizard.aggregateQueryPage;
        }
        else if (model.sourceType.equals(ExportSourceType.FIND_QUERY)) {
            return wizard.findQueryPage;
        }
        else {
            return null;
        }
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.getStartingPage();
    }
}
