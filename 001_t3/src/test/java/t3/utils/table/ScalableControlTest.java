package t3.utils.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

class ScalableControlTest {

    /** A shown column takes the width its column was given (search results, CSV import types). */
    @Test
    void shownColumnsKeepTheirWidth() {
        Shell shell = new Shell(Display.getDefault());
        try {
            ScalableControl grid = ScalableControl.create(shell, SWT.NONE, false);
            ColumnItem type = new ColumnItem("type");
            type.setWidth(150);
            grid.setItems(List.of("a", "b"), List.of(type));
            // The grid's first child is the SWT table. Its column must keep the 150 set on the
            // ColumnItem.
            assertEquals(150, ((Table) grid.getChildren()[0]).getColumn(0).getWidth());
        } finally {
            shell.dispose();
        }
    }

    /** The last column stretched to fill the grid is not told as a width the user gave it (SQL results). */
    @Test
    void stretchedLastColumnIsNoUserWidth() {
        Shell shell = new Shell(Display.getDefault());
        try {
            shell.setLayout(new FillLayout());
            // The extra true is the form this test expects to stretch its last column.
            ScalableControl grid = ScalableControl.create(shell, SWT.NONE, false, true);
            ColumnItem count = new ColumnItem("count");
            List<Integer> told = new ArrayList<>();
            count.addListener(new ColumnListener() {
                @Override
                public void columnResized(GridColumn column, int width) {
                    told.add(width);
                }
            });
            grid.setItems(List.of("a"), List.of(new ColumnItem("city"), count));
            // Sizing and laying out the shell widens the grid, which stretches "count". That
            // resize must not reach its listener.
            shell.setSize(600, 300);
            shell.layout();
            // No listener was called at all.
            assertEquals(List.of(), told);
        } finally {
            shell.dispose();
        }
    }

    /** A grid rebuilt while hidden (Table view behind the Tree view) is told no width as it makes its columns, so all stay in view. */
    @Test
    void gridRebuiltWhileHiddenTellsNoWidth() {
        Shell shell = new Shell(Display.getDefault());
        try {
            shell.setLayout(new FillLayout());
            ScalableControl grid = ScalableControl.create(shell, SWT.NONE, false);
            shell.setSize(800, 300);
            // The shell is open and 800 wide, but the grid is hidden before its columns are made.
            shell.open();
            grid.setVisible(false);
            List<Integer> told = new ArrayList<>();
            List<ColumnItem> columns = new ArrayList<>();
            for (String name : List.of("name", "city", "address", "_id")) {
                ColumnItem column = new ColumnItem(name);
                column.addListener(new ColumnListener() {
                    @Override
                    public void columnResized(GridColumn resized, int width) {
                        told.add(width);
                    }
                });
                columns.add(column);
            }
            grid.setItems(List.of("a"), columns);
            // None of the four columns told a width while being built.
            assertEquals(List.of(), told);
        } finally {
            shell.dispose();
        }
    }
}
