/*
 * Appends script actions to the editor's context menu each time it opens: format and comment
 * items, a separator, then the three run actions. Each item's selection handler is a small
 * listener that takes this object and calls the matching method on its editor field.
 */
package t3.eldanex.shell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class ScriptEditorMenuListener extends MenuAdapter {
    final Menu menu;
    final ScriptEditor editor;

    ScriptEditorMenuListener(ScriptEditor editor, Menu menu) {
        this.editor = editor;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent event) {
        // A separator is added only when the menu already has items, so an empty menu does not
        // start with one.
        if (this.menu.getItems().length > 0) {
            new MenuItem(this.menu, SWT.SEPARATOR);
        }

        // Items are created on each show; the console's own menu listener, which runs first,
        // removes all items of the previous show.
        AcceleratorMenuItem formatCode = new AcceleratorMenuItem(this.menu, SWT.PUSH);
        formatCode.setText("&Format Code");
        formatCode.applyBlankIcon();
        // The shortcut text shown here matches the keys onVerifyKey handles for formatting and
        // commenting.
        formatCode.applyAcceleratorText(SWT.MOD1 + SWT.MOD3 + 'L', true);
        formatCode.addSelectionListener(new FormatCodeMenuListener(this));

        AcceleratorMenuItem commentOut = new AcceleratorMenuItem(this.menu, SWT.PUSH);
        commentOut.setText("Co&mment Code");
        commentOut.applyBlankIcon();
        commentOut.applyAcceleratorText(SWT.MOD1 + '/', true);
        commentOut.addSelectionListener(new CommentCodeMenuListener(this));

        new MenuItem(this.menu, SWT.SEPARATOR);

        MenuItem runEntireScript = new AcceleratorMenuItem(this.menu, SWT.PUSH);
        runEntireScript.setText("E&xecute Entire Script");
        runEntireScript.setImage(IconRegistry.getIcon(IconKey.Run));
        // F5 is bound on the menu item itself, the same key onVerifyKey maps to executeScript.
        runEntireScript.setAccelerator(SWT.F5);
        runEntireScript.addSelectionListener(new ExecuteScriptMenuListener(this));
        runEntireScript.setEnabled(this.editor.canRun());

        MenuItem runAtCursor = new AcceleratorMenuItem(this.menu, SWT.PUSH);
        runAtCursor.setText("&Execute Statement At Cursor");
        runAtCursor.setImage(IconRegistry.getIcon(IconKey.RunAtCursor));
        runAtCursor.setAccelerator(SWT.F6);
        runAtCursor.addSelectionListener(new ExecuteStatementMenuListener(this));
        runAtCursor.setEnabled(this.editor.canRun());

        MenuItem runSelection = new AcceleratorMenuItem(this.menu, SWT.PUSH);
        runSelection.setText("Exec&ute Selection");
        runSelection.setImage(IconRegistry.getIcon(IconKey.RunSelection));
        runSelection.setAccelerator(SWT.F9);
        runSelection.addSelectionListener(new ExecuteSelectionMenuListener(this));
        // All run items follow the editor's canRun, and Execute Selection also needs selected
        // text.
        runSelection.setEnabled(this.editor.canRun() && this.editor.hasSelection());
    }
}
