package t3.utils.export.collectionimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import t3.utils.CommandArgument;
import t3.utils.export.formatoptions.FormatArguments;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.StateParams;
import t3.utils.swt.dock.DockItem;
import t3.utils.swtutil.widgets.EditorContext;

/** The BSON archive import tab, saved with the session and opened again, on the X display that DISPLAY names. */
class BsonArchiveImportTabTest {

    @Test
    void keepsTheOplogLimitWhenReopened() {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        EditorContext tabs = CsvImportTabTest.openTabFolder();
        BsonArchiveImportTab tab = BsonArchiveImportTab.create(tabs, new DockItem(tabs, 0, false), null, "restore", null, null, null);
        tab.oplogLimitOption.setSelected(true);
        tab.oplogLimitOption.setText("1500000000:3");

        BsonArchiveImportTab reopened = ArchiveImportPage.restore(BsonArchiveImportTab.class, tab.getState(),
                new StateParams("parent", tabs, "tabItem", new DockItem(tabs, 0, false)));
        // the restoration ends on the event loop
        while (Display.getDefault().readAndDispatch()) {
        }
        assertEquals("1500000000:3", reopened.oplogLimitOption.getText());
        assertTrue(reopened.oplogLimitOption.isSelected());

        // opened again from the saved task, whose unit holds the options as arguments
        BsonImportUnit unit = new BsonImportUnit();
        unit.setOptions(new FormatArguments(List.of(new CommandArgument("--oplogReplay"), new CommandArgument("--oplogLimit", "1500000000:3"))));
        BsonArchiveImportTab fromTask = BsonArchiveImportTab.create(tabs, new DockItem(tabs, 0, false), unit, "restore", null, null, null);
        assertEquals("1500000000:3", fromTask.oplogLimitOption.getText());
    }
}
