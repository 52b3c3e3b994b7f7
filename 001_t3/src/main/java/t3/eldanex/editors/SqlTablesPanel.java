/*
 * Two-pane sash view of exported SQL tables, with a name-sorted list on the left and a stack of
 * one TableColumnsPanel per table on the right, only the selected one visible. Callers set the
 * table and data providers and then call populateTables. That call lists the tables, recreates the
 * detail panels and shows the current selection. Selecting a table, from the list or through
 * selectTable, fills its panel with that table's rows from the data provider and brings the panel
 * to the top of the stack.
 */
package t3.eldanex.editors;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlDataProvider;
import t3.utils.sqlexport.model.SqlRowSet;
import t3.utils.sqlexport.model.SqlTable;
import t3.utils.sqlexport.model.SqlTableProvider;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.swt.SashPanel;

public class SqlTablesPanel extends SashPanel {
    private SqlDataProvider dataProvider;
    private SqlTableProvider tableProvider;
    private TableViewer tableViewer;
    private TableColumn headerColumn;
    private Composite detailHost;
    private Composite detailContainer;
    private StackLayout detailLayout;
    /**
     * Keyed by table. It is replaced with an empty map each time the detail container is rebuilt,
     * so panels from an earlier population are not looked up after they are disposed.
     */
    private Map<SqlTable, TableColumnsPanel> detailPanels = new HashMap<>();

    public SqlTablesPanel(Composite parent, int style) {
        super(parent, style);
        setLayout(LayoutBuilder.defaults().build());

        DocsViewHelper readOnlyViewer = new DocsViewHelper(this, SWT.NONE);
        readOnlyViewer.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());
        tableViewer = readOnlyViewer.getViewer();
        tableViewer.getTable().setLinesVisible(false);
        tableViewer.getTable().setHeaderVisible(true);
        tableViewer.addSelectionChangedListener(e -> showSelectedTable());
        headerColumn = readOnlyViewer.getColumn();
        readOnlyViewer.setLabelProvider(new SqlTableLabelProvider(this));

        detailHost = new Composite(this, SWT.DOUBLE_BUFFERED);
        detailHost.setLayout(LayoutBuilder.defaults().margins(0, 0).spacing(0, 0).build());
        rebuildDetailHost();

        // Gives the table list one fifth of the width and the details four fifths.
        this.setWeights(new int[] {1, 4});
    }

    private void showSelectedTable() {
        Object element = tableViewer.getStructuredSelection().getFirstElement();
        if (element instanceof SqlTable) {
            showTableDetail((SqlTable) element, null);
        }
    }

    /**
     * Disposing the old container also disposes every TableColumnsPanel inside it, which is why
     * the panel map is reset in the same step.
     */
    private void rebuildDetailHost() {
        detailPanels = new HashMap<>();
        if (detailContainer != null && !detailContainer.isDisposed()) {
            detailContainer.dispose();
        }
        detailContainer = new Composite(detailHost, SWT.NONE);
        detailContainer.setLayoutData(LayoutDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());
        detailLayout = new StackLayout();
        detailContainer.setLayout(detailLayout);
    }

    public void setTableProvider(SqlTableProvider tableProvider) {
        this.tableProvider = tableProvider;
    }

    public void setDataProvider(SqlDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void populateTables() {
        // Without a table provider the list is empty and the header reads SQL Tables (0).
        List<SqlTable> tables = Collections.emptyList();

        if (tableProvider != null) {
            tables = tableProvider.getTables();
        }

        Comparator<SqlTable> nameComparator = Comparator.comparing(SqlTable::getName);
        Object[] sorted = tables.stream()
                .sorted(nameComparator)
                .toArray();

        tableViewer.setInput(sorted);
        headerColumn.setText("SQL Tables (" + sorted.length + ")");
        rebuildDetailHost();

		// Panels are created empty and get their columns and rows only when their table is shown.
		for (SqlTable table : tables) {
			createTableDetail(table);
		}

        // Show the detail of the currently selected table, if any
        showSelectedTable();
    }

    public void selectTable(SqlTable table, SqlColumn column) {
        // Highlight the table in the list viewer
        highlightTable(table);

        // Show the table's detail panel and highlight the requested column -- if null, use the table's default column
        if (column == null) {
            column = table.getDefaultColumn();
        }

        // The highlight above already fired the viewer's selection listener, which showed this
        // table with no column. This second call applies the requested or default column.
        showTableDetail(table, column);
    }

    private void highlightTable(SqlTable table) {
        tableViewer.setSelection(new StructuredSelection(table), true);
    }

    private void showTableDetail(SqlTable table, SqlColumn column) {
        // Tables without a panel, such as ones not returned by the last populateTables, are
        // ignored.
        TableColumnsPanel detail = detailPanels.get(table);
        if (detail != null) {
            // The map yields null for a table it does not contain, and the panel then shows an
            // empty viewer.
            Map<SqlTable, SqlRowSet> rowMap = dataProvider.getRowsByTable();

            // Redraw is suspended while the panel rebuilds and the stack switches. It is restored
            // in finally even if that work throws.
            detailHost.setRedraw(false);
            try {
                detail.setTableAndRows(table, rowMap.get(table));
                detail.selectColumn(column);
                // A full relayout runs only when the visible panel actually changes.
                if (detailLayout.topControl != detail) {
                    detailLayout.topControl = detail;
                    detailHost.layout(true, true);
                }
            } finally {
                detailHost.setRedraw(true);
            }
        }
    }

    private void createTableDetail(SqlTable table) {
        TableColumnsPanel detail = new TableColumnsPanel(detailContainer);
        detailPanels.put(table, detail);
    }
}
