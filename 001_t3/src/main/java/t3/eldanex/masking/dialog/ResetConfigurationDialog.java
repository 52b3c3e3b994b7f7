/*
 * Shows the choices for resetting the masking configuration: whether to create a default
 * configuration from detected document fields, and whether to rescan documents first and how many.
 * createDialogArea builds the widgets, and the selection and modify handlers call
 * updateDefaultState, updateSpinnerState and updateDocumentCount, which copy widget state into
 * plain fields. The getters return those fields, and okPressed refreshes them from the widgets
 * before the base OK handling runs. Rescan can be enabled only while default creation is checked
 * and the constructor allowed rescanning.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.pmw.tinylog.Logger;

import t3.eldanex.editors.EditorLayouts;
import t3.utils.TextUtils;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class ResetConfigurationDialog extends BaseDialog {

    /**
     * Copied from the create-default checkbox by updateDefaultState.
     */
    private boolean createDefaultSelected;
    /**
     * Fixed at construction. When false, the rescan checkbox stays disabled and its label gains a
     * note.
     */
    private final boolean rescanAllowed;
    private Button rescanButton;
    private Spinner documentCountSpinner;
    private boolean rescanEnabled;
    /**
     * Last value read from the spinner, clamped to the spinner's maximum, or 50 after a parse
     * failure.
     */
    private int documentCount;
    private Button createDefaultButton;

    public ResetConfigurationDialog(Shell parentShell, boolean _rescanAllowed) {
        super(parentShell);
        rescanAllowed = _rescanAllowed;
        setTitle("Reset Configuration"); // NON-NLS
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        var container = (Composite)super.createDialogArea(parent);

        final var wrap = new Composite(container, SWT.NONE);
        EditorLayouts.applyFormLayout(wrap);
        wrap.setLayoutData(LayoutDataBuilder.fillBoth().grab(true, true).align(SWT.FILL, SWT.FILL).build());

        final var infoLine = new Composite(wrap, SWT.NONE);
        infoLine.setLayout(LayoutBuilder.create().numColumns(2).build());
        infoLine.setLayoutData(LayoutDataBuilder.fillHorizontal().grab(true, false).build());

        var icon = new Label(infoLine, SWT.NONE);
        icon.setImage(IconRegistry.getIcon(IconKey.Info));

        var info = new Label(infoLine, SWT.NONE);
        info.setLayoutData(LayoutDataBuilder.fillHorizontal().grab(true, false).build());
        info.setText("Clear the current configuration and create a new collection to masking field rules mapping");

        EditorLayouts.createSectionLabel(wrap, "Default Configuration");

        final var topArea = new Composite(wrap, SWT.NONE);
        EditorLayouts.fillHorizontalGrab(wrap);
        EditorLayouts.applyFormLayout(topArea);

        createDefaultButton = new Button(topArea, SWT.CHECK);
        createDefaultButton.setText("Create default configuration for detected document fields");
        EditorLayouts.fillHorizontalSpan2Grab(createDefaultButton);

        rescanButton = new Button(topArea, SWT.CHECK);
        var genericRescanText = "Rescan collection documents to discover field definitions";
        // The label explains why rescanning is unavailable. The checkbox is still created, but
        // updateDefaultState keeps it disabled.
        if (!rescanAllowed) {
            genericRescanText += " (needs an open source connection)";
        }
        rescanButton.setText(genericRescanText);
        EditorLayouts.fillHorizontalSpan2Grab(rescanButton);
        rescanButton.addSelectionListener(new ScanSelectionHandler(this));

        var label_3 = new Label(topArea, SWT.NONE);
        EditorLayouts.fillHorizontal(label_3);
        label_3.setText("Number of documents to scan: ");

        documentCountSpinner = new Spinner(topArea, SWT.BORDER);
        // The range is 0 to 1,000,000 in steps of 10, starting at 50, the same value that
        // updateDocumentCount falls back to.
        documentCountSpinner.setMinimum(0);
        documentCountSpinner.setMaximum(1000000);
        documentCountSpinner.setIncrement(10);
        documentCountSpinner.setSelection(50);
        EditorLayouts.fillHorizontalGrab(documentCountSpinner);
        // Every change, whether typed or made with the arrows, refreshes documentCount
        // immediately.
        documentCountSpinner.addModifyListener((e) -> updateDocumentCount());

        createDefaultButton.addSelectionListener(new DefaultSelectionHandler(this));

        return container;
    }

    /**
     * The spinner is enabled only while rescan is checked. documentCount is reread in both cases,
     * so it holds the spinner value even when rescan is off.
     */
    final void updateSpinnerState() {
        rescanEnabled = rescanButton.getSelection();
        documentCountSpinner.setEnabled(rescanEnabled);
        updateDocumentCount();
    }

    public boolean isRescanEnabled() {
        return rescanEnabled;
    }

    public boolean isCreateDefaultSelected() {
        return createDefaultSelected;
    }

    public int getDocumentCount() {
        return documentCount;
    }

    /**
     * Empty text counts as 0. Example: with a maximum of 1,000,000, the text "2000000" is clamped
     * to 1,000,000 and written back to the spinner. Text that does not parse is logged and
     * replaced by 50 in both the field and the spinner.
     */
    private void updateDocumentCount() {
        final var txtSelection = documentCountSpinner.getText();
        try {
            var ret = (TextUtils.isEmpty(txtSelection)) ? 0 : Integer.parseInt(txtSelection);
            final var max = documentCountSpinner.getMaximum();
            if (ret > max) {
                ret = max;
                documentCountSpinner.setSelection(ret);
            }

            documentCount = ret;
        } catch (Exception e) {
            Logger.error(e);
            documentCount = 50;
            documentCountSpinner.setSelection(documentCount);
        }
    }

    /**
     * Rescan is cleared on every call, so toggling default creation always resets the rescan
     * choice; the spinner then follows through updateSpinnerState.
     */
    final void updateDefaultState() {
        createDefaultSelected = createDefaultButton.getSelection();
        rescanButton.setSelection(false);
        // Example: default checked and rescan allowed enables the rescan checkbox; if either is
        // false, it is disabled.
        rescanButton.setEnabled(createDefaultSelected && rescanAllowed);
        updateSpinnerState();
    }

    /**
     * setSelection fires no listeners, so notifyListeners runs DefaultSelectionHandler, and the
     * direct updateDefaultState call repeats the same update. The result is default creation on,
     * rescan off and the spinner disabled.
     */
    @Override
    protected void afterCreate() {
        createDefaultButton.setSelection(true);
        createDefaultButton.notifyListeners(SWT.Selection, null);
        updateDefaultState();
    }

    /**
     * Rereads rescan and the count from the widgets before the base class handles OK, so the
     * getters reflect the widgets at the moment OK is pressed.
     */
    @Override
    protected void okPressed() {
        updateSpinnerState();
        super.okPressed();
    }
}
