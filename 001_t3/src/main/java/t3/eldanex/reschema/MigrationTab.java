/*
 * Adds one tab to a TabContainer that shows JSON text for a collection in a script console, titled
 * with the collection's display name. The user can't close the tab; it goes away through dispose.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Widget;

import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;

public class MigrationTab {
    private TabContainer tabFolder;
    private CTabItem tabItem;
    private ConsoleModel editor;

    public MigrationTab(TabContainer tabFolder, CollectionRef collection) {
        this.tabFolder = tabFolder;
        this.buildTab(tabFolder, collection);
    }

    private void buildTab(TabContainer tabFolder, CollectionRef collection) {
        this.tabItem = SwtHelper.createTabItemWithStyle(tabFolder, 0, 0);
        this.tabItem.setText(collection.getDisplayName());
        this.editor = new ConsoleModel(tabFolder, 0, ScriptLanguage.JAVA_JSON, 1);
        this.editor.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, true).create());
        this.tabItem.setControl(this.editor);
        this.tabItem.setShowClose(false);
    }

    public void replaceText(final String finalJson) {
        int loc = this.editor.getTopIndex();
        this.editor.setText(finalJson);
        // Restoring the top index after setText keeps the view scrolled at the same line instead
        // of jumping back to the top.
        this.editor.setTopIndex(loc);
    }

    public void dispose() {
        // Disposing is skipped when the tab item is null or already gone, so a repeated call does
        // nothing.
        if (SwtHelper.isWidgetNullOrDisposed((Widget)this.tabItem)) {
            return;
        }
        this.tabItem.dispose();
    }

    public void select() {
        this.tabFolder.setSelection(this.tabFolder.indexOf(this.tabItem));
    }

    public boolean isDisposed() {
        return this.tabItem.isDisposed();
    }
}
