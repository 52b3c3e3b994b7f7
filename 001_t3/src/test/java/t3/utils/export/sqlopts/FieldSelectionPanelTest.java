package t3.utils.export.sqlopts;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.connman.MongoConnectionInfo;
import t3.utils.export.nodes.DatabaseExportSource;
import t3.utils.gui.theming.ThemeManager;

/** The field picker of the CSV/SQL export options, built on the X display that DISPLAY names. */
class FieldSelectionPanelTest {

    /** A source that cannot be scanned (a whole database): the picker goes back to its fields. */
    @Test
    void showsTheFieldsAgainWhenTheSourceCannotBeScanned() {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        Display display = Display.getDefault();
        ThemeManager.instance.loadTheme(display);
        Shell shell = new Shell(display);
        try {
            FieldSelectionPanel picker = new FieldSelectionPanel(shell,
                    new DatabaseExportSource(MongoConnectionInfo.createDefault().getId(), "shop"), fields -> { });
            Object fieldsPanel = picker.stackLayout.topControl;
            picker.scanAutomatically(false);
            assertSame(fieldsPanel, picker.stackLayout.topControl);
        } finally {
            shell.dispose();
        }
    }
}
