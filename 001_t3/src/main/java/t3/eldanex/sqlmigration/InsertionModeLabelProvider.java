/*
 * Column label that shows each unit's insertion mode as its long description. It inherits from
 * HighlightLabelProvider the dimmed foreground for highlighted units.
 */
package t3.eldanex.sqlmigration;

import t3.utils.dataset.ImportUnit;

class InsertionModeLabelProvider extends HighlightLabelProvider {
    final MainTab tab;
    final MigrationFromSqlTab outerTab;
    
    InsertionModeLabelProvider(MainTab tab, MigrationFromSqlTab outerTab) {
        super(tab);
        this.tab = tab;
        this.outerTab = outerTab;
    }
    
    @Override public String getText(Object element) {
        ImportUnit unit = (ImportUnit) element;
        return unit.getInsertionMode().toLongDescription();
    }
}
