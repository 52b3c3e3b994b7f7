/*
 * Find query page that ends the AppWindow wizard. It has no next page, and Back returns to the
 * starting page instead of the loading page that led here.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.FindQueryPage;
import t3.utils.export.wizard2.ExportType;

class FindQueryWizardPage extends FindQueryPage {

    final AppWindow window;

    FindQueryWizardPage(AppWindow window, ExportModel model, ExportType type) {
        super(model, type);
        this.window = window;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return window.getStartingPage();
    }
}
