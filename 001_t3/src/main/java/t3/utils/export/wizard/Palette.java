/*
 * Connection tree selection page that ends the AppWindow wizard. The source page routes here for
 * CONNECTION_TREE_ITEM sources, and Back returns to the starting page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ConnTreeSelectionPage;
import t3.utils.export.wizard2.ExportType;

class Palette extends ConnTreeSelectionPage {
    final AppWindow window;

    Palette(AppWindow window, ExportModel model, ExportType type) {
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
