/*
 * Error page for AppWindow. It has no next page, so navigation stops here, and Back returns to the
 * wizard's starting page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ClipboardErrorPage;

class ErrorPage extends ClipboardErrorPage {
    final AppWindow window;

    ErrorPage(AppWindow window) {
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
