/*
 * Source page for AppWindow. It picks the next page from the model's source type and starts the
 * loading page's parsing as soon as the wizard asks whether it may move there.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ExportSourcePage;
import t3.utils.export.wizard2.ExportSourceType;
import t3.utils.export.wizard2.ExportType;

class CollationConverter extends ExportSourcePage {
    final AppWindow window;
    CollationConverter(AppWindow window, ExportModel model, ExportType type) {
        super(model, type);
        this.window = window;
    }

    @Override
    public boolean canGoNext() {
        // Parsing starts before the inherited check runs, so it begins even when super.canGoNext
        // returns false. It can also start again each time this method is asked.
        if (this.getNextPage().equals(window.loadingPage)) {
            window.loadingPage.startParsing();
        }
        return super.canGoNext();
    }

    @Override
    public IWizardPage getNextPage() {
        if (window.model.sourceType.equals(ExportSourceType.CONNECTION_TREE_ITEM)) {
            return window.connTreePage;
        }
        else {
            return window.loadingPage;
        }
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Null makes this the first page, with no Back target.
        return null;
    }
}
