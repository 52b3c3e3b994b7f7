/*
 * Rebuilds the unit table's context menu each time it is shown. It clears the old items and then
 * fills a menu builder with sections for adding units, editing or removing the selection, toggling
 * inclusion in the job, and running the selection. Which items appear depends on the connection
 * state, the number of selected units, their inclusion flags, and the license and server settings.
 * Each action delegates to the export page or its job definition.
 */
package t3.eldanex.editors;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import t3.eldanex.actions.MenuBuilder;
import t3.eldanex.actions.MenuUtils;
import t3.utils.AppLicense;
import t3.utils.appprops.AppProperties;
import t3.utils.widgets.SwtHelper;
import t3.utils.sqlexport.ExportUnit;

class ExportUnitsMenuListener extends MenuAdapter {
    ExportUnitsMenuListener(ExportMainTab view, MigrationToSqlTab page, Menu menu) {
        this.view = view;
        this.page = page;
        this.menu = menu;
    }

    final ExportMainTab view;
    final MigrationToSqlTab page;
    final Menu menu;

    @Override
    public void menuShown(MenuEvent e) {
        // A null or disposed menu is left untouched.
        if(!SwtHelper.isWidgetNullOrDisposed(menu)) {
            MenuUtils.clearMenu(menu);
            // The selection is captured once, when the menu is shown, and the item actions act on
            // this captured list.
            List<ExportUnit> selectedUnits = view.exportPage.getSelectedUnits();
            MenuBuilder mb = new MenuBuilder();

            // The add item's flag is true only when a connection exists and reports being
            // connected.
            final boolean canImportNewCollection = (view.exportPage.getConnection() != null) && view.exportPage.getConnection().isConnected();
            mb.addItem("&Add export units", canImportNewCollection, () -> {
                view.exportPage.addSelectedUnits();
            });

            mb.startSection();

            // Edit and remove appear only when units are selected, with singular or plural labels:
            // one unit gives "&Edit mappings", two give "Edit selected".
            if(!selectedUnits.isEmpty()) {
                    String label = null;
                    if(selectedUnits.size() == 1) {
                        label = "&Edit mappings";
                    } else {
                        label = "Edit selected";
                    }

                    mb.addItem(label, () -> {
                        view.exportPage.openSelectedTabs();
                    });

                    if (selectedUnits.size() == 1) {
                        label = "&Remove export unit";
                    } else {
                        label = "Remove selected";
                    }
                    // SWT.DEL is passed with the remove item, the same key the table's key
                    // listener maps to removal.
                    mb.addItem(label, SWT.DEL, () -> {
                        view.exportPage.removeSelectedUnits();
                    });
            }

            mb.startSection();

            // Include appears when at least one selected unit is excluded. On an empty selection
            // allMatch is true, so the item is hidden.
            if(!selectedUnits.stream().allMatch(ExportUnit::isIncludedInJob)) {
                mb.addItem("&Include in job", () -> {
                    selectedUnits.forEach(unit -> unit.setIncludedInJob(true));
                    view.exportPage.unitViewer.refresh();
                    view.exportPage.requestUpdate();
                });
            }

            // Exclude appears when any selected unit is included, so a mixed selection shows both
            // Include and Exclude.
            if(selectedUnits.stream().anyMatch(ExportUnit::isIncludedInJob)) {
                mb.addItem("E&xclude from job", () -> {
                    selectedUnits.forEach(unit -> unit.setIncludedInJob(false));
                    view.exportPage.unitViewer.refresh();
                    view.exportPage.requestUpdate();
                });
            }

            mb.startSection();

            if (!selectedUnits.isEmpty()) {
                // With both the add-on license and the server option on, the selection can run
                // locally or on the server. Otherwise a single run item is added.
                if (AppLicense.hasAddOnLicense() && AppProperties.getInstance().isUseServer3t()) {
                    mb.addItem(selectedUnits.size() == 1 ? "Run this unit locally" : "Run selected units locally",
                            view.exportPage.jobDefinition::runSelection);
                    mb.addItem(selectedUnits.size() == 1 ? "Run this unit on Server 3T" : "Run selected units on Server 3T",
                            view.exportPage.jobDefinition::executeSelection);
                } else {
                    mb.addItem(selectedUnits.size() == 1 ? "Run this unit" : "Run selected units",
                            view.exportPage.jobDefinition::runSelection);
                }
            }
            MenuUtils.buildMenu(menu, mb);
        }
    }
}
