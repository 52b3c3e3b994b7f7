/*
 * Rebuilds the table's context menu each time it opens, using the current selection and source
 * connection. The menu has four sections in this order: add, then edit and remove, then enable or
 * disable, then run.
 */
package t3.eldanex.fieldtree;

import java.util.List;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import t3.eldanex.actions.MenuBuilder;
import t3.eldanex.actions.MenuUtils;
import t3.utils.TextUtils;
import t3.utils.widgets.SwtHelper;

class UnitsMenuListener extends MenuAdapter {
    final MaskingUnitsPanel panel;

    final Menu menu;

    UnitsMenuListener(MaskingUnitsPanel panel, Menu menu) {
        this.panel = panel;

        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // If the menu has already been disposed when the event arrives, nothing is built.
        if (SwtHelper.isWidgetNullOrDisposed(menu)) {
            return;
        }

        // Entries from the previous showing are cleared first, so items never pile up.
        MenuUtils.clearMenu(menu);

        List<MaskingUnit> selectedUnits = panel.page.getSelectedUnits();

        int count = selectedUnits.size();

        MenuBuilder builder = new MenuBuilder();

        // Adding units is enabled only when a source connection is set
        boolean sourceConnected = panel.page.sourceAction.getSelectedConnection() != null;

        // Whether adding is available depends on the picker holding a connection, read at the
        // moment the menu opens.
        builder.addItem("&Add data masking units", sourceConnected, panel.page::addUnitsFromDialog);

        builder.startSection();

        // Editing operations (only if items selected)
        if (!selectedUnits.isEmpty()) {
            builder.addItem("Edit selected " + TextUtils.pluralize("unit", count), panel.page::editSelectedUnits);
            builder.addItem("&Remove data masking " + TextUtils.pluralize("unit", count), panel.page::removeSelectedUnits);
        }
        builder.startSection();

        // Enable/Disable operations
        if (!selectedUnits.stream().allMatch(MaskingUnit::isIncluded)) {
            // Enable is offered only when some selected unit is excluded. With an empty selection
            // allMatch returns true, so the item is left out.
            builder.addItem("&Enable " + TextUtils.pluralize("unit", count), () -> selectedUnits.forEach(u -> u.setIncluded(true)));
        }
        if (selectedUnits.stream().anyMatch(MaskingUnit::isIncluded)) {
            // Disable is offered only when some selected unit is included, and anyMatch on an
            // empty selection is false. With two selected units, one included and one not, both
            // Enable and Disable appear.
            builder.addItem("&Disable " + TextUtils.pluralize("unit", count), () -> selectedUnits.forEach(u -> u.setIncluded(false)));
        }
        builder.startSection();

        // Run operations
        if (count > 0) {
            builder.addItem("Run selected " + TextUtils.pluralize("unit", count), panel.page::executeSelectedUnits);
        }

        MenuUtils.buildMenu(menu, builder);
    }
}
