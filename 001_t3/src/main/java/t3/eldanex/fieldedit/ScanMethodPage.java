/*
 * Wizard page that lets the user pick how documents are scanned and writes each choice straight
 * into the shared ScanSettings. Three option buttons choose quick, full or custom scanning; custom
 * enables a mode combo and a document-count spinner, whose own listeners also write into the
 * settings. After every change the wizard buttons are refreshed, and isPageComplete decides from
 * the stored mode and count whether the wizard may finish.
 */
package t3.eldanex.fieldedit;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import t3.eldanex.reschema.ScanMode;
import t3.eldanex.reschema.ScanSettings;
import t3.utils.export.wizard2.ExportOptionButton;
import t3.utils.export.wizard2.ExportOptionGroup;
import app.utils.gui.ComboSelector;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class ScanMethodPage extends BaseWizardPage {

    /**
     * Shared with the owning wizard; this page only mutates it.
     */
    private ScanSettings scanSettings;

    public ScanMethodPage(ScanSettings scanSettings) {
        super("scanPage");
        setTitle("Scan method");
        setDescription("Select the method DocuVault should use to scan documents");
        this.scanSettings = scanSettings;
    }

    @Override
    public void buildContent(Composite parent) {
        getShell().setLayout(LayoutBuilder.fillLayout().margins(0, 0).build());
        parent.setLayout(LayoutBuilder.fillLayout().margins(0, 0).build());

        createHeader(parent, getTitle(), getDescription());

        ExportOptionGroup optionGroup = new ExportOptionGroup(parent, SWT.NONE);
        optionGroup.setLayout(LayoutBuilder.fillLayout().extendedMargins(15, 15, 0, 6).spacing(SWT.DEFAULT, 15).build());
        optionGroup.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        ExportOptionButton quick = new ExportOptionButton(optionGroup, "Quick scan",
                "DocuVault will scan the first 200 documents in the selected collection.\n" +
                        "The scan will be short but it may not be able to discover the complete schema.");
        ExportOptionButton full = new ExportOptionButton(optionGroup, "Full scan",
                "DocuVault will scan all documents in the selected collection.\n" +
                        "This scan might take a while, but it will discover the complete schema.");
        ExportOptionButton custom = new ExportOptionButton(optionGroup, "Custom",
                "DocuVault will scan documents in the collection according to the option you selected.\n" +
                        "This gives you finer control over which documents to scan.");

        // Custom controls: mode combo, count spinner and a trailing label, all disabled until
        // Custom is chosen.
        Composite scanOptionGroup = new Composite(optionGroup, SWT.NONE);
        scanOptionGroup.setLayout(LayoutBuilder.fillLayout().numColumns(3).equalWidth(false).margins(0, 0).extendedMargins(14, 0, 0, 0).build());
        scanOptionGroup.setLayoutData(LayoutDataBuilder.fillDefaults().create());
        ComboSelector scanOptionsCombo = new ComboSelector(scanOptionGroup, Arrays.asList(ScanMode.FIRST, ScanMode.LAST, ScanMode.RANDOM),
                (Function<ScanMode, String>) Enum::name);
        // Combo and spinner changes write straight into the settings; the controls are disabled,
        // and so unusable, until Custom is chosen.
        scanOptionsCombo.onSelectionChanged((Consumer<ScanMode>) mode -> {
            scanSettings.setScanMode(mode);
            getWizard().getContainer().updateButtons();
        });
        Spinner numberOfDocsSpinner = new Spinner(scanOptionGroup, SWT.BORDER);
        // With a range of 1 to 10000, a count taken from the spinner always passes the positive
        // check in isPageComplete.
        numberOfDocsSpinner.setMinimum(1);
        numberOfDocsSpinner.setMaximum(10000);
        numberOfDocsSpinner.setIncrement(1);
        numberOfDocsSpinner.setLayoutData(LayoutDataBuilder.fillDefaults().hint(50, SWT.DEFAULT).create());
        numberOfDocsSpinner.addModifyListener(e -> {
            scanSettings.setNumDocsToScan(numberOfDocsSpinner.getSelection());
            getWizard().getContainer().updateButtons();
        });
        new Label(scanOptionGroup, SWT.NONE).setText("documents");
        SwtHelper.setEnabledRecursive(scanOptionGroup, false);

        quick.addListener((Consumer<ExportOptionButton>) button -> {
            SwtHelper.setEnabledRecursive(scanOptionGroup, false);
            // Quick scan fixes the count at 200 and disables the custom controls.
            scanSettings.setScanMode(ScanMode.QUICK);
            scanSettings.setNumDocsToScan(200);
            getWizard().getContainer().updateButtons();
        });
        full.addListener((Consumer<ExportOptionButton>) button -> {
            SwtHelper.setEnabledRecursive(scanOptionGroup, false);
            // Full scan leaves the previous count in place; isPageComplete ignores the count for
            // this mode.
            scanSettings.setScanMode(ScanMode.FULL);
            getWizard().getContainer().updateButtons();
        });
        custom.addListener((Consumer<ExportOptionButton>) button -> {
            SwtHelper.setEnabledRecursive(scanOptionGroup, true);
            // Custom copies whatever the combo and spinner hold right now, so the settings match
            // the controls without waiting for another change.
            scanSettings.setScanMode((ScanMode) scanOptionsCombo.getSelected());
            scanSettings.setNumDocsToScan(numberOfDocsSpinner.getSelection());
            getWizard().getContainer().updateButtons();
        });

        // Quick is preselected as the default option.
        quick.setSelected(true);
    }

    @Override
    public boolean isPageComplete() {
        // Nothing completes while another page is showing or before a mode has been stored.
        if (!(isCurrentPage() && scanSettings.getScanMode() != null)) {
            return false;
        }
        // Count-based modes need a positive count; for example, RANDOM with 50 documents
        // completes, while QUICK and FULL complete without any count check.
        if (scanSettings.getScanMode().equals(ScanMode.FIRST) || scanSettings.getScanMode().equals(ScanMode.RANDOM) || scanSettings.getScanMode().equals(ScanMode.LAST)) {
            return scanSettings.getNumDocsToScan() > 0;
        }
        return true;
    }
}
