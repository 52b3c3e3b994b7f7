/*
 * Builds the SQL tables preview for one PostgreSQL table with an INT64 primary key and a sized
 * shell. Rows come from a provider that reads a shared map, so replacing the map entry gives the
 * panel new rows. Selecting the same table twice, with fresh rows in between, must leave the
 * rebuilt detail table with a non-zero height. The test is skipped without an X display, and the
 * shell is disposed even when an assertion fails.
 */
package t3.eldanex.editors;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.veltavio.SqlFormat;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.sqlexport.format.SqlFormatBinding;
import t3.utils.sqlexport.model.ExportSource;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlRowSet;
import t3.utils.sqlexport.model.SqlTable;
import t3.veltavio.tosql.SqlType;

/** The SQL tables preview, built on the X display that DISPLAY names. */
class SqlTablesPanelTest {

    /** Showing the shown table again with new rows lays out the table the detail panel builds anew. */
    @Test
    void newRowsOfTheShownTableAreLaidOut() {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        Display display = Display.getDefault();
        // The theme is loaded before any widget is built.
        ThemeManager.instance.loadTheme(display);
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new FillLayout());
            // A fixed size gives the layout room, so a zero height can only mean the rebuilt table
            // was never laid out.
            shell.setSize(800, 500);
            ExportSource source = new ExportSource(new SqlFormatBinding(SqlFormat.POSTGRE));
            SqlTable customers = source.addTable("customers");
            customers.setPrimaryKey(customers.addColumn(new SqlColumn(customers, "id", SqlType.INT64)));
            // A mutable copy, because the test puts a new row set for the same table later; the
            // provider returns this same map on every call.
            Map<SqlTable, SqlRowSet> rows = new HashMap<>(Collections.singletonMap(customers, new SqlRowSet(customers)));
            SqlTablesPanel panel = new SqlTablesPanel(shell, 0);
            panel.setTableProvider(source);
            panel.setDataProvider(() -> rows);
            shell.open();
            panel.populateTables();
            panel.selectTable(customers, null);
            // A new row set for the table already shown, so the second selectTable() must rebuild
            // the detail panel.
            rows.put(customers, new SqlRowSet(customers));
            panel.selectTable(customers, null);
            assertNotEquals(0, detailTable(panel).getSize().y);
        } finally {
            shell.dispose();
        }
    }

    /**
     * Searches the tree depth first and returns the first child of the first TableColumnsPanel
     * found, or null when there is none.
     */
    private static Control detailTable(Composite composite) {
        for (Control child : composite.getChildren()) {
            if (child instanceof TableColumnsPanel) {
                return ((TableColumnsPanel) child).getChildren()[0];
            }
            Control found = child instanceof Composite ? detailTable((Composite) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
