/*
 * Common base for the units-table column labels. A highlighted ImportUnit gets a foreground made
 * by ColorUtils.blend from the table's own foreground and 100.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.dataset.ImportUnit;
import app.utils.gui.ColorUtils;

abstract class HighlightLabelProvider extends ColumnLabelProvider {
    final MainTab tab;
    
    HighlightLabelProvider(MainTab tab) {
        this.tab = tab;
    }
    
    @Override public Color getForeground(Object element) {
        ImportUnit unit = (ImportUnit) element;
        if(unit.isHighlighted()) {
            return ColorUtils.blend(tab.owner.unitsTable.getTable().getForeground(), 100);
        }
        // Null tells JFace to use the table's default foreground for units that are not
        // highlighted.
        return null;
    }
}
