/*
 * A console editor that keeps the inherited context menu and appends a separator and a Refresh
 * View item. Clicks on that item go to a listener that the caller supplies at construction.
 */
package t3.eldanex.codegen;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

/**
 * An instance of ConsoleModel that customizes the menu by adding a 
 * "Refresh View" option.
 */
class CodeEditorWithMenu extends ConsoleModel {

	/**
	 * This is the handler for Refresh View. It is attached as given, so the panel's owner decides
	 * what a refresh does.
	 */
	final SelectionAdapter refreshListener;
	final QueryCodePanel panel;
	
	CodeEditorWithMenu(QueryCodePanel panel, Composite parent, int style, ScriptLanguage lang, int status, SelectionAdapter l) {
		super(parent, style, lang, status);
		this.panel = panel;
		refreshListener = l;
	}
	
    @Override
    protected Menu populateMenu(Menu parent) {
    	Menu menu = super.populateMenu(parent);
    	
    	new MenuItem(menu, SWT.SEPARATOR);
    	
        Image img = IconRegistry.getIcon(IconKey.Blank);
        MenuItem item = new AcceleratorMenuItem(menu, SWT.PUSH);
        item.setText("Refresh View");
        // MOD1 is SWT's primary modifier (Ctrl, or Command on macOS), so the shortcut is Ctrl+R or
        // Cmd+R.
        item.setAccelerator(SWT.MOD1 + 'R');
        item.setImage(img);
        item.setEnabled(true);
        // The listener is added only when the menu is populated, so it must already be set by the
        // constructor.
        item.addSelectionListener(this.refreshListener);
        
        return menu;
    }
}
