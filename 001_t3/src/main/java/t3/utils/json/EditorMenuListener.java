/*
 * Adds a comment item and a format item to the JSON editor's context menu each time the menu is
 * shown, and wires each item to a small listener that calls back into the owning dialog. The
 * accelerator texts shown here mirror the key bindings the dialog installs on its text widget.
 */
package t3.utils.json;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;

class EditorMenuListener extends MenuAdapter {

	final Menu menu;
	final JsonEditDialog editorDialog;

	EditorMenuListener(JsonEditDialog jsonEditDialog, Menu menu) {
		this.editorDialog = jsonEditDialog;
		this.menu = menu;
	}
	
	@Override
	public void menuShown(MenuEvent e) {
		// A separator is added only when the menu already holds items, so the new entries are set
		// apart from them.
		if (menu.getItems().length > 0) {
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		AcceleratorMenuItem cmdComment = new AcceleratorMenuItem(menu, SWT.PUSH);
		cmdComment.setText("Co&mment With Line Comment");
		cmdComment.applyBlankIcon();
		int accelerator = SWT.MOD1 + '/';
		cmdComment.applyAcceleratorText(accelerator, false);
		cmdComment.addSelectionListener(new CommentMenuListener(this));
		
		AcceleratorMenuItem cmdFormat = new AcceleratorMenuItem(menu, SWT.PUSH);
		cmdFormat.setText("&Format Code");
		cmdFormat.applyBlankIcon();
		accelerator = SWT.MOD1 + SWT.MOD3 + 'L';
		cmdFormat.applyAcceleratorText(accelerator, false);
		cmdFormat.addSelectionListener(new FormatMenuListener(this));
	}
}
