/*
 * Two tests drive the export field picker on a real SWT display and are skipped when the DISPLAY
 * environment variable is unset. Each one builds a shell, loads the theme, and constructs a
 * FieldSelectionPanel over a DatabaseExportSource with a fields callback that does nothing. Each
 * disposes the shell in a finally block. The first test checks that scanAutomatically(false)
 * leaves the same control on top of the stack layout. The second edits a custom row through
 * FieldEditingSupport while a repeating timer closes any dialog that opens, then reads back the
 * text of every table row.
 */
package t3.utils.export.sqlopts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

import app.utils.connman.MongoConnectionInfo;
import t3.utils.export.nodes.DatabaseExportSource;
import t3.utils.gui.theming.ThemeManager;

/** The field picker of the CSV/SQL export options, built on the X display that DISPLAY names. */
class FieldSelectionPanelTest {

    /** A source that cannot be scanned (a whole database): the picker goes back to its fields. */
    @Test
    void showsTheFieldsAgainWhenTheSourceCannotBeScanned() {
        // The test is skipped rather than failed on a machine without an X display.
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        Display display = Display.getDefault();
        ThemeManager.instance.loadTheme(display);
        Shell shell = new Shell(display);
        try {
            FieldSelectionPanel picker = new FieldSelectionPanel(shell,
                    new DatabaseExportSource(MongoConnectionInfo.createDefault().getId(), "shop"), fields -> { });
            // The control on top is captured before the call so that assertSame can compare
            // identity, not merely the type.
            Object fieldsPanel = picker.stackLayout.topControl;
            // The source names a whole database, so the test passes only if this call leaves the
            // captured control on top.
            picker.scanAutomatically(false);
            assertSame(fieldsPanel, picker.stackLayout.topControl);
        } finally {
            // Disposing in finally frees the widgets even when the assertion fails, while the
            // shared default display stays alive.
            shell.dispose();
        }
    }
    /** Renaming a custom field to a name another field has keeps its row and its old name. */
    @Test
    void customFieldRenamedToATakenNameStaysListed() {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        Display display = Display.getDefault();
        ThemeManager.instance.loadTheme(display);
        Shell shell = new Shell(display);
        // The runnable re-arms itself every 100 ms and closes every visible shell except the
        // test's own, so a modal dialog opened during the edits cannot block the test waiting for
        // a click.
        Runnable closeDialogs = new Runnable() {
            @Override
            public void run() {
                for (Shell dialog : display.getShells())
                    if (dialog != shell && dialog.isVisible()) dialog.close();
                // Rescheduling keeps the watch running for the whole test, until the finally block
                // cancels it.
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, closeDialogs);
        try {
            FieldSelectionPanel picker = new FieldSelectionPanel(shell,
                    new DatabaseExportSource(MongoConnectionInfo.createDefault().getId(), "shop"), fields -> { });
            // Two ordinary fields exist, so the later rename to "city" collides with a name
            // already present.
            picker.setFields(Arrays.asList("name", "city"));
            FieldEditingSupport editing = new FieldEditingSupport(picker, picker.fieldTable, shell);
            // The row starts with an empty name; the expected list shows it rendered with the
            // "(custom field)" suffix.
            FieldItem custom = new FieldItem("", true);
            picker.fieldTable.add(custom);
            // The first rename targets a free name; the second targets "city", which is taken, and
            // the expected rows show the row stays third and keeps "age".
            editing.setValue(custom, "age");
            editing.setValue(custom, "city");
            assertEquals(Arrays.asList("name", "city", "age (custom field)"),
                    Arrays.stream(picker.fieldTable.getTable().getItems()).map(TableItem::getText).collect(Collectors.toList()));
        } finally {
            // A negative delay cancels the pending run, so the watcher cannot fire on the shared
            // display after this shell is disposed.
            display.timerExec(-1, closeDialogs);
            shell.dispose();
        }
    }
}
