/*
 * Appends the editor's own commands to its text context menu each time the menu is shown: line
 * comment, run and explain, then open, save and save-as. Each item gets a small listener that
 * holds this object. Those listeners call back into the editor through its editor field. The run
 * and explain labels and icons depend on whether the editor currently has a selection.
 */
package t3.eldanex.actions2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class EditorContextMenuListener extends MenuAdapter {
  final SqlTabPanel editor;
  final Menu menu;

  EditorContextMenuListener(SqlTabPanel dataflowQueryEditor, Menu contextMenu) {
    editor = dataflowQueryEditor;
    menu = contextMenu;
  }

  @Override
  public void menuShown(MenuEvent e) {
    // A leading separator is added only when the menu already holds items, so an empty menu starts
    // directly with the comment item.
    if (menu.getItems().length > 0) new MenuItem(menu, SWT.SEPARATOR);
    AcceleratorMenuItem commentItem = new AcceleratorMenuItem(menu, SWT.PUSH);
    commentItem.setText("Co&mment With Line Comment");
    commentItem.applyBlankIcon();
    // SWT.MOD1 is the platform's primary modifier key, so this shortcut is that key plus slash.
    commentItem.applyAcceleratorText(SWT.MOD1 + '/', true);
    commentItem.addSelectionListener(new CommentLineListener(this));
    new MenuItem(menu, SWT.SEPARATOR);
    AcceleratorMenuItem runMenu = new AcceleratorMenuItem(menu, SWT.NONE);
    // Only the icon and label differ between the branches. Either way the click reaches
    // editor.runQuery through RunSelectionListener.
    if (editor.hasSelection()) {
      runMenu.setImage(IconRegistry.getIcon(IconKey.RunSelection));
      runMenu.setText("Execute selected SQL statement (F5)");
    } else {
      runMenu.setImage(IconRegistry.getIcon(IconKey.RunAtCursor));
      runMenu.setText("Execute SQL statement at cursor (F5)");
    }
    // F5 is bound with setAccelerator here, while the comment and file items only receive
    // accelerator text.
    runMenu.setAccelerator(SWT.F5);
    runMenu.setEnabled(true);
    runMenu.addSelectionListener(new RunSelectionListener(this));
    AcceleratorMenuItem explainMenu = new AcceleratorMenuItem(menu, SWT.NONE);
    // hasSelection is checked again, with the same icon-and-label split as the run item. The click
    // reaches editor.explainQuery through ExplainListener.
    if (editor.hasSelection()) {
      explainMenu.setImage(IconRegistry.getIcon(IconKey.ExplainSelection));
      explainMenu.setText("Explain selected SQL statement (F8)");
    } else {
      explainMenu.setImage(IconRegistry.getIcon(IconKey.ExplainAtCursor));
      explainMenu.setText("Explain SQL statement at cursor (F8)");
    }
    explainMenu.setAccelerator(SWT.F8);
    explainMenu.setEnabled(true);
    explainMenu.addSelectionListener(new ExplainListener(this));
    new MenuItem(menu, SWT.SEPARATOR);
    AcceleratorMenuItem openQuery = new AcceleratorMenuItem(menu, SWT.NONE);
    openQuery.setImage(IconRegistry.getIcon(IconKey.Open));
    openQuery.setText("&Open SQL Query");
    openQuery.applyAcceleratorText(SWT.MOD1 + 'O', true);
    openQuery.setEnabled(true);
    openQuery.addSelectionListener(new OpenQueryListener(this));
    AcceleratorMenuItem saveQuery = new AcceleratorMenuItem(menu, SWT.NONE);
    saveQuery.setImage(IconRegistry.getIcon(IconKey.Save));
    saveQuery.setText("&Save SQL Query");
    saveQuery.applyAcceleratorText(SWT.MOD1 + 'S', true);
    saveQuery.setEnabled(true);
    saveQuery.addSelectionListener(new SaveQueryListener(this));
    AcceleratorMenuItem saveQueryAs = new AcceleratorMenuItem(menu, SWT.NONE);
    saveQueryAs.applyBlankIcon();
    saveQueryAs.setText("Save SQL Query &As...");
    // Adding SHIFT to MOD1 makes save-as the shifted form of the save shortcut.
    saveQueryAs.applyAcceleratorText(SWT.MOD1 + SWT.SHIFT + 'S', true);
    saveQueryAs.setEnabled(true);
    saveQueryAs.addSelectionListener(new SaveQueryAsListener(this));
  }
}
