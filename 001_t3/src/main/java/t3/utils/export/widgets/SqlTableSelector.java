/*
 * Shows the source table name and a Select button that opens a table picker on the current
 * connection. setConnection enables the button only for a non-null connection, so the picker never
 * opens without one. A table picked and confirmed in the picker goes to the listener; the label
 * changes only when showTable or clear is called, usually by that listener.
 */
package t3.utils.export.widgets;

import com.google.common.base.Strings;

import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.sqlmigration.ObjectPickerDialog;
import t3.veltavio.jdbc.SqlConnection;
import t3.veltavio.jdbc.TableDescription;

/**
 * Shows the source table and a button that lets the user pick a table of the source connection;
 * the picked table goes to the listener. The button is enabled while a connection is set.
 */
public class SqlTableSelector extends Composite {

    private final Consumer<TableDescription> listener;
    private final Label nameLabel;
    private final Button button;
    private SqlConnection connection;

    public SqlTableSelector(Composite parent, Consumer<TableDescription> listener) {
        super(parent, SWT.NONE);
        this.listener = listener;
        setLayout(new GridLayout(2, false));
        // Fills the parent's width, so the label can use any spare room.
        setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        nameLabel = new Label(this, SWT.NONE);
        nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button = new Button(this, SWT.PUSH);
        button.setText("Select...");
        button.addListener(SWT.Selection, e -> selectTable());
        // Starts with no connection, so the button is disabled until setConnection gets a real
        // one.
        setConnection(null);
        clear();
    }

    /**
     * Null disables the button; any connection enables it and is used by the next picker.
     */
    public void setConnection(SqlConnection connection) {
        this.connection = connection;
        button.setEnabled(connection != null);
    }

    private void selectTable() {
        ObjectPickerDialog dialog = new ObjectPickerDialog(getShell(), connection);
        dialog.setDialogTitle("Select Source Table");
        // The listener gets a table only if the dialog closed with OK and a table was chosen;
        // cancel, or OK with none, does nothing.
        if (dialog.open() == Window.OK && dialog.getSelectedTable() != null) {
            listener.accept(dialog.getSelectedTable());
        }
    }

    /** Shows the table as catalog.schema.table, leaving out the empty parts. */
    public void showTable(String catalog, String schema, String table) {
        // For a null catalog, schema "dbo" and table "users" this shows "dbo.users"; all parts
        // empty gives an empty label.
        nameLabel.setText(Stream.of(catalog, schema, table)
                .filter(part -> !Strings.isNullOrEmpty(part))
                .collect(Collectors.joining(".")));
        layout(true);
    }

    public void clear() {
        nameLabel.setText("No table selected");
        layout(true);
    }
}
