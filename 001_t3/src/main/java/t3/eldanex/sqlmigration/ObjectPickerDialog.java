/*
 * Shows a table browser bound to the given connection and keeps the user's choice in
 * selectedTables, which both getters read after the dialog closes. A selection report from the
 * panel replaces that list and turns OK on or off. Picking a single table with the panel's table
 * listener replaces the list with that one table and closes the dialog as if OK were pressed.
 */
package t3.eldanex.sqlmigration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.export.sqltree.SqlTablesPanel;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.LayoutDataBuilder;
import t3.veltavio.jdbc.SqlConnection;
import t3.veltavio.jdbc.TableDescription;

/**
 * Lets the user pick one or, if allowed, several tables of a SQL connection. OK is enabled while
 * a table is selected; double-clicking a table picks it.
 */
public class ObjectPickerDialog extends BaseDialog {

    private final SqlConnection connection;
    private final boolean multiselection;
    /**
     * Starts empty, so OK is disabled and getSelectedTable returns null until the panel reports a
     * selection.
     */
    private List<TableDescription> selectedTables = new ArrayList<>();

    public ObjectPickerDialog(Shell parentShell, SqlConnection connection) {
        this(parentShell, connection, false);
    }

    ObjectPickerDialog(Shell parentShell, SqlConnection connection, boolean multiselection) {
        super(parentShell);
        this.connection = connection;
        this.multiselection = multiselection;
    }

    public void setDialogTitle(String title) {
        setTitle(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        SqlTablesPanel panel = new SqlTablesPanel(area, SWT.NONE, multiselection);
        panel.setLayoutData(LayoutDataBuilder.create().grab(true, true).hint(450, 400).build());
        panel.setConnection(connection);
        panel.setSelectionListener((Consumer<List<TableDescription>>) tables -> {
            // Each report replaces the whole selection with a new list made from the panel's,
            // rather than adding to the old one.
            selectedTables = new ArrayList<>(tables);
            updateOkButton();
        });
        panel.setTableSelectionListener((Consumer<TableDescription>) table -> {
            // A single pick overrides any earlier multi-selection, so getSelectedTable returns
            // exactly this table once okPressed closes the dialog.
            selectedTables = new ArrayList<>(List.of(table));
            okPressed();
        });
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // The OK button only exists after the superclass has built the button bar, so the initial
        // enabled state is set here.
        updateOkButton();
    }

    private void updateOkButton() {
        // JFace builds the dialog area before the button bar, so a selection report can arrive
        // while there is no OK button yet.
        if (getButton(IDialogConstants.OK_ID) != null) {
            getButton(IDialogConstants.OK_ID).setEnabled(!selectedTables.isEmpty());
        }
    }

    /** The tables picked, in selection order. */
    List<TableDescription> getSelectedObjects() {
        return selectedTables;
    }

    /** The first table picked, or null. */
    public TableDescription getSelectedTable() {
        return selectedTables.isEmpty() ? null : selectedTables.get(0);
    }
}
