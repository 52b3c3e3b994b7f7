/*
 * createDialogArea builds the widgets in a two-column grid and seeds them from the field defaults,
 * and each checkbox enables the control below it. okPressed copies the widget states into plain
 * fields, which the getters read after the dialog has closed and its widgets are gone. A cancelled
 * dialog leaves the defaults: no relations, LINK_OBJECTS_ON_PARENT, no live export and 50
 * documents.
 */
package t3.eldanex.editors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

import t3.utils.sqlexport.mongomappings.LinkType;

/**
 * Asks how a new mapping is built: whether objects get relations of their own and how they are
 * linked, and whether the fields are read afresh from up to a number of documents of the source
 * collection (only offered when a source connection exists).
 */
class ExportOptionsDialog extends Dialog {
    private static final int DEFAULT_ROW_LIMIT = 50;

    private final boolean liveAvailable;
    private Button mapRelationsButton;
    private Combo linkTypeCombo;
    private Button liveButton;
    private Spinner rowLimitSpinner;

    private boolean mapRelations;
    /**
     * These initial values are what the getters return when OK was never pressed.
     */
    private LinkType linkType = LinkType.LINK_OBJECTS_ON_PARENT;
    private boolean liveExport;
    private int rowLimit = DEFAULT_ROW_LIMIT;

    ExportOptionsDialog(Shell shell, boolean liveAvailable) {
        super(shell);
        this.liveAvailable = liveAvailable;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("New Mapping");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));

        mapRelationsButton = new Button(area, SWT.CHECK);
        mapRelationsButton.setText("Map embedded objects and arrays to relations");
        // Spanning both columns puts the checkbox on a row of its own, and the label and combo
        // share the next row.
        mapRelationsButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Label label = new Label(area, SWT.NONE);
        label.setText("Link objects:");
        linkTypeCombo = new Combo(area, SWT.READ_ONLY);
        for (LinkType type : LinkType.values()) {
            linkTypeCombo.add(type.getDisplayText());
        }
        // The items are added in values() order, so a combo index equals the enum ordinal;
        // okPressed relies on this to map the index back.
        linkTypeCombo.select(linkType.ordinal());
        linkTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        liveButton = new Button(area, SWT.CHECK);
        liveButton.setText("Read the fields from documents of the source collection");
        liveButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // Without a source connection the checkbox cannot be checked, so the spinner stays
        // disabled as well.
        liveButton.setEnabled(liveAvailable);
        label = new Label(area, SWT.NONE);
        label.setText("Documents to read:");
        rowLimitSpinner = new Spinner(area, SWT.BORDER);
        // The arguments are: 50 selected, minimum 1, maximum Integer.MAX_VALUE, no decimal digits,
        // steps of 10 and pages of 100.
        rowLimitSpinner.setValues(DEFAULT_ROW_LIMIT, 1, Integer.MAX_VALUE, 0, 10, 100);

        mapRelationsButton.addListener(SWT.Selection, e -> updateEnablement());
        liveButton.addListener(SWT.Selection, e -> updateEnablement());
        // Both checkboxes start unchecked, so this first call disables the combo and the spinner
        // before any click.
        updateEnablement();
        return area;
    }

    private void updateEnablement() {
        linkTypeCombo.setEnabled(mapRelationsButton.getSelection());
        rowLimitSpinner.setEnabled(liveButton.getSelection());
    }

    @Override
    protected void okPressed() {
        // The values are read before super.okPressed, because that closes the dialog and disposes
        // the widgets.
        mapRelations = mapRelationsButton.getSelection();
        linkType = LinkType.values()[linkTypeCombo.getSelectionIndex()];
        // The liveAvailable check keeps liveExport false whenever no source connection exists.
        liveExport = liveAvailable && liveButton.getSelection();
        rowLimit = rowLimitSpinner.getSelection();
        super.okPressed();
    }

    boolean isMapRelations() {
        return mapRelations;
    }

    LinkType getLinkType() {
        return linkType;
    }

    boolean isLiveExport() {
        return liveExport;
    }

    int getRowLimit() {
        return rowLimit;
    }
}
