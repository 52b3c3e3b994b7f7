/*
 * Loading page for AppWindow, reached from the source page for sources that are not connection
 * tree items. Next goes to the aggregate or find query page according to the model's source type,
 * and is null for any other type. Back returns to the starting page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ClipboardLoadingPage;
import t3.utils.export.wizard2.ExportSourceType;

class LoadingPage extends ClipboardLoadingPage {
    final AppWindow window;

    LoadingPage(AppWindow window, ExportModel model) {
        super(model);
        this.window = window;
    }

    @Override
    public IWizardPage getNextPage() {
        if (model.sourceType.equals(ExportSourceType.AGGREGATE_QUERY)) {
            return window.aggregateQueryPage;
        }
        else if (model.sourceType.equals(ExportSourceType.FIND_QUERY)) {
            return window.findQueryPage;
        }
        else {
            return null;
        }
    }

    @Override
    public IWizardPage getPreviousPage() {
        return window.getStartingPage();
    }
}
