/*
 * Offers an import unit's insertion mode as a choice cell editor: every InsertionMode constant is
 * a choice, the current one is read from the unit, and a picked one is stored before the table and
 * owner title refresh.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.export.InsertionMode;
import t3.utils.dataset.ImportUnit;
import t3.utils.widgets.TableEditingSupport;

class InsertionModeEditingSupport extends TableEditingSupport {

    final MigrationFromSqlTab dialog;
    final MainTab tab;

    InsertionModeEditingSupport(MainTab tab, TableViewer viewer, MigrationFromSqlTab dialog) {
        super(viewer);
        this.tab = tab;
        this.dialog = dialog;
    }

    protected InsertionMode[] getChoices() {
        // The enum's declaration order sets the order in which the choices are offered.
        return InsertionMode.values();
    }

    protected InsertionMode getCurrentValue(Object element) {
        return ((ImportUnit) element).getInsertionMode();
    }

    protected void setInsertionMode(Object element, InsertionMode newValue) {
        ImportUnit unit = (ImportUnit) element;
        unit.setInsertionMode(newValue);
        tab.owner.unitsTable.refresh();
        tab.owner.refreshTitle();
    }

    @Override
    protected void setChoice(Object element, Object value) {
        setInsertionMode(element, (InsertionMode) value);
    }

    @Override
    protected Object getChoice(Object element) {
        return getCurrentValue(element);
    }

    @Override
    protected Object[] getChoiceObjects() {
        return getChoices();
    }
}
