/*
 * Rebuilds the units table's context menu every time it opens, so its entries match the current
 * selection and connection. A MenuBuilder collects entries in sections: adding units, edit and
 * remove actions, target and insertion-mode setters with include and exclude toggles, and run
 * actions. Actions end by refreshing the units table, most of them also the owner's title.
 */
package t3.eldanex.sqlmigration;

import t3.utils.widgets.SwtHelper;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.actions.MenuBuilder;
import t3.eldanex.actions.MenuUtils;
import t3.utils.AppLicense;
import t3.utils.export.InsertionMode;
import t3.utils.dataset.ImportUnit;
import t3.utils.appprops.AppProperties;

class UnitMenuListener extends MenuAdapter {

    final MigrationFromSqlTab dialog;
    final Menu menu;
    final MainTab tab;

    UnitMenuListener(MainTab tab, MigrationFromSqlTab dialog, Menu menu) {
        this.tab = tab;
        this.dialog = dialog;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent event) {
        // A null or disposed menu cannot take items, so the listener returns without doing
        // anything.
        if (SwtHelper.isNullOrDisposed(this.menu)) return;

        // Old items are removed first; without this every opening would append another copy of
        // each entry.
        MenuUtils.clearMenu(this.menu);
        // Taken once per opening; the include and exclude actions act on this list, while the
        // setters read the selection again when clicked.
        List<ImportUnit> selected = tab.owner.selectedUnits();

        MenuBuilder contextMenu = new MenuBuilder();
        contextMenu.addAction(m -> {
            MenuItem subMenuItem = new MenuItem(m, SWT.CASCADE);
            subMenuItem.setText("&Add import units...");
            // The add submenu is always present but enabled only when an SQL connection exists,
            // matching the toolbar's add item.
            subMenuItem.setEnabled(tab.owner.sqlConnection != null);

            Menu subMenu = new Menu(m);
            MenuItem subItem = new MenuItem(subMenu, SWT.NONE);
            subItem.setText("With source table");
            subItem.addListener(SWT.Selection, e -> tab.owner.importTables());

            subItem = new MenuItem(subMenu, SWT.NONE);
            subItem.setText("With custom SQL query");
            subItem.addListener(SWT.Selection, e -> tab.owner.addCustomQuery());

            subMenuItem.setMenu(subMenu);
        });
        contextMenu.startSection();

        if (!selected.isEmpty()) {
            // Labels depend on the selection size: one unit shows "&Edit mappings", two or more
            // show "Edit selected"; an empty selection hides the whole group.
            contextMenu.addItem(selected.size() == 1 ? "&Edit mappings" : "Edit selected", () -> tab.owner.openMappings());
            contextMenu.addItem("Bulk edit selected", () -> tab.owner.bulkEdit());
            contextMenu.addItem(selected.size() == 1 ? "&Remove import unit" : "Remove selected", SWT.DEL, () -> tab.owner.removeSelectedUnits());
        }
        contextMenu.startSection();
        if (!selected.isEmpty()) {
            contextMenu.addAction(
                m -> {
                    MenuItem mi;

                    mi = new MenuItem(m, SWT.NONE);
                    mi.setText("Set Target Database...");
                    mi.addSelectionListener(new SetTargetDatabaseListener(this));

                    mi = new MenuItem(m, SWT.NONE);
                    mi.setText("Set Target Collection...");
                    mi.addSelectionListener(new SetTargetCollectionListener(this));

                    MenuItem subItem = new MenuItem(m, SWT.CASCADE);
                    subItem.setText("Set Insertion Mode...");

                    Menu subMenu = new Menu(m);
                    // One item per InsertionMode constant, labelled with its long description;
                    // each listener captures its own im and sets that mode on every unit selected
                    // when it is clicked.
                    for (InsertionMode im : InsertionMode.values()) {
                        mi = new MenuItem(subMenu, SWT.NONE);
                        mi.setText(im.toLongDescription());
                        mi.addListener(SWT.Selection, e -> {
                            List<ImportUnit> selection = tab.owner.selectedUnits();
                            for (ImportUnit unit : selection) {
                                unit.setInsertionMode(im);
                            }
                            tab.owner.unitsTable.refresh();
                            tab.owner.refreshTitle();
                        });
                    }
                    subItem.setMenu(subMenu);
                }
            );
        }

        // Both toggles appear when the selection mixes included and excluded units; with nothing
        // selected neither appears, because anyMatch on an empty stream is false.
        if (selected.stream().anyMatch(ImportUnit::isExcludedFromJob)) {
            contextMenu.addItem(
                "&Include in job",
                () -> {
                    selected.forEach(u -> u.setIncludedInJob(true));
                    tab.owner.unitsTable.refresh();
                    tab.owner.refreshTitle();
                }
            );
        }

        if (selected.stream().anyMatch(ImportUnit::isIncludedInJob)) {
            contextMenu.addItem(
                "E&xclude from job",
                () -> {
                    selected.forEach(u -> u.setIncludedInJob(false));
                    tab.owner.unitsTable.refresh();
                    tab.owner.refreshTitle();
                }
            );
        }

        contextMenu.startSection();
        if (!selected.isEmpty()) {
            // With an add-on license and the remote server property on, two run actions are
            // offered, runSelection for local runs and executeSelection for the remote runner;
            // otherwise only runSelection is offered.
            if (AppLicense.hasAddOnLicense() && AppProperties.getInstance().isUseRemoteServer()) {
                contextMenu.addItem(
                    selected.size() == 1 ? "Run this unit locally" : "Run selected units locally",
                    tab.owner.jobEditor::runSelection
                );
                contextMenu.addItem(
                    selected.size() == 1 ? "Run this unit on Remote Runner" : "Run selected units on Remote Runner",
                    tab.owner.jobEditor::executeSelection
                );
            } else {
                contextMenu.addItem(selected.size() == 1 ? "Run this unit" : "Run selected units", tab.owner.jobEditor::runSelection);
            }
        }

        // The collected sections are turned into items of the menu cleared above.
        MenuUtils.buildMenu(menu, contextMenu);
    }
}
