/*
 * Shows one SQL table's rows in a JFace table with one column per SQL column, rebuilding the whole
 * table widget whenever a different table or row set is assigned. The ColumnCellLabelProvider
 * instances created here render the cells and read selectedColumn from this panel to shade the
 * highlighted column. SqlTablesPanel calls setTableAndRows before selectColumn.
 */
package t3.eldanex.editors;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import app.veltavio.SqlFormat;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlRowSet;
import t3.utils.sqlexport.model.SqlTable;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

public class TableColumnsPanel extends Composite {

    private SqlTable table;

    private TableViewer columnViewer;
    /**
     * Package-visible so that the label providers can compare against it. selectColumn sets it,
     * possibly to a column with no widget here.
     */
    SqlColumn selectedColumn;
    private SqlRowSet rows;

    /**
     * Null until the first setTableAndRows, which replaces it with a fresh map before each
     * rebuild.
     */
    private Map<SqlColumn, TableColumn> columnWidgets;

    public TableColumnsPanel(Composite parent) {
        super(parent, SWT.BORDER);
        this.setLayout(LayoutBuilder.defaults().margins(0, 0).build());
    }

    private void clearColumns() {
        columnWidgets = new HashMap<>();
        if (columnViewer != null) {
            Table table = columnViewer.getTable();
            // Disposing the table widget removes its columns with it, so buildColumns then
            // rebuilds the viewer from scratch.
            if (table != null && !table.isDisposed()) {
                table.dispose();
            }
        }
    }

    public void setTableAndRows(SqlTable table, SqlRowSet rowContainer) {
        // The same table by equals and the very same row set object mean there is nothing to
        // rebuild. A new row set for the same table still triggers a rebuild.
        if (Objects.equals(this.table, table) && this.rows == rowContainer)
            return;

        clearColumns();
        this.table = table;
        this.rows = rowContainer;

        buildColumns();
        // The new table widget gets its size only from a layout of this panel.
        layout();
    }

    public void selectColumn(SqlColumn column) {
        this.selectedColumn = column;
        if (columnWidgets != null) {
            TableColumn swtColumn = columnWidgets.get(column);
            // Unknown columns, including null, still update selectedColumn but skip the scroll and
            // refresh.
            if (swtColumn != null && !swtColumn.isDisposed()) {
                columnViewer.getTable().showColumn(swtColumn);
                // A full label refresh, so every cell's background is recomputed for the new
                // selection.
                columnViewer.refresh(true, true);
            }
        }
    }

    private void buildColumns() {
        // Build the columns
        Table swtTable = (Table) WidgetFactory.TABLE.create(this);
        swtTable.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());
        columnViewer = new TableViewer(swtTable);

        final Display display = getDisplay();
        // Dark themes use fixed RGB colours, and other themes use the display's system colours.
        final Color matchColor = ThemeManager.instance.isDarkTheme() ? ColorUtils.rgb(0,114,225) : display.getSystemColor(SWT.COLOR_DARK_BLUE);
        final Color nullColor = ThemeManager.instance.isDarkTheme() ? ColorUtils.rgb(34,139,34) : display.getSystemColor(SWT.COLOR_DARK_GREEN);
        final Color selectedColor = ThemeManager.instance.isCustomTheme() ? Theme.getColor("primary-background") : display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);

        SqlFormat format = table.getSchema().getSettings().getSqlFormat();
        for (SqlColumn column : table.getColumns()) {
            // Headers show the name and the native SQL type for the schema's format, for example
            // id (INTEGER).
            String title = column.getName() + " (" + column.getType().toNativeSqlType(format) + ")";

            TableColumn swtColumn = new TableColumn(swtTable, SWT.NONE);
            swtColumn.setWidth(120);
            swtColumn.setText(title);
            columnWidgets.put(column, swtColumn);

            new TableViewerColumn(columnViewer, swtColumn).setLabelProvider(new ColumnCellLabelProvider(this, column, matchColor, nullColor, selectedColor));
        }

        // Setup the content provider
        columnViewer.setContentProvider(new ArrayContentProvider());

        // Populate the rows
        if (rows == null) {
            // With no row set the viewer gets an empty array, so only the headers appear.
            columnViewer.setInput(new SqlRowSet[0]);
        } else {
            columnViewer.setInput(rows.getRows().toArray());
        }
    }
}
