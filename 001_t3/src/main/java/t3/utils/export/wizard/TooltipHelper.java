/*
 * Error page for ExportSettings. Its next page is null, so navigation stops here, and Back returns
 * to the wizard's starting page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ClipboardErrorPage;

class TooltipHelper extends ClipboardErrorPage {
    final ExportSettings wizard;

    TooltipHelper(ExportSettings wizard) {
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.getStartingPage();
    }
}
