/*
 * Column label for the units table that shows each unit's target database, passed through
 * TextUtils.displayText. Its colour comes from HighlightLabelProvider, which dims highlighted
 * units.
 */
package t3.eldanex.sqlmigration;

import t3.utils.TextUtils;
import t3.utils.dataset.ImportUnit;

class FirstValueLabelProvider extends HighlightLabelProvider {
    final MainTab tab;
    final MigrationFromSqlTab outerTab;
    
    FirstValueLabelProvider(MainTab tab, MigrationFromSqlTab outerTab) {
        super(tab);
        this.tab = tab;
        this.outerTab = outerTab;
    }
    
    @Override public String getText(Object element) {
        ImportUnit unit = (ImportUnit) element;
        return TextUtils.displayText(unit.getTargetDatabase());
    }
}
