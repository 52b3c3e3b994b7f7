/*
 * Scan method page used inside ScanWizard, with no page before or after it.
 */
package t3.eldanex.fieldedit;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.reschema.ScanSettings;

class ScanMethodWizardPage extends ScanMethodPage{

    final ScanWizard wizard;

    ScanMethodWizardPage(ScanWizard parent, ScanSettings scanSettings) {
        super(scanSettings);
        wizard = parent;
    }

    @Override
    public IWizardPage getNextPage() {
        // Null leaves no next page, so only Finish moves on.
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return null;
    }

}
