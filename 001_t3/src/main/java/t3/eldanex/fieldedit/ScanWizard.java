/*
 * Single-page wizard that collects scan settings: the page edits the shared ScanSettings object in
 * place, and the caller reads it through getScanSettings after finishing.
 */
package t3.eldanex.fieldedit;

import t3.eldanex.reschema.ScanSettings;
import t3.utils.gui.wizard.AppWizard;

public class ScanWizard extends AppWizard {

    private ScanMethodPage scanPage;
    private ScanSettings scanSettings = new ScanSettings();
    private String windowTitle;

    public ScanWizard(String windowTitle) {
        this.windowTitle = windowTitle;
    }

    @Override
    public void addPages() {
        scanPage = new ScanMethodWizardPage(this, scanSettings);
        addWizardPage(scanPage);
    }

    @Override
    public boolean canFinish() {
        // Finish is enabled only while the scan page is showing and reports itself complete.
        return scanPage.equals(getContainer().getCurrentPage()) && scanPage.isPageComplete();
    }

    @Override
    public boolean performFinish() {
        return true;
    }

    public ScanSettings getScanSettings() {
        return scanSettings;
    }

    @Override
    public String getWindowTitle() {
        return windowTitle;
    }
}
