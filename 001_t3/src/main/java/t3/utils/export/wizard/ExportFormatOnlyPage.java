/*
 * Format page in AppWindow whose next and previous pages are both null. No other AppWindow page
 * links to it, so ordinary navigation neither enters nor leaves it.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ExportFormatPage;

class ExportFormatOnlyPage extends ExportFormatPage {
    final AppWindow window;

    ExportFormatOnlyPage(AppWindow window, ExportModel model) {
        super(model);
        this.window = window;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return null;
    }

}
