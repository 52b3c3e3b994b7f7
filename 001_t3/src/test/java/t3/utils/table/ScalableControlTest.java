package t3.utils.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.swt.SWT;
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
            assertEquals(150, ((Table) grid.getChildren()[0]).getColumn(0).getWidth());
        } finally {
            shell.dispose();
        }
    }
}
