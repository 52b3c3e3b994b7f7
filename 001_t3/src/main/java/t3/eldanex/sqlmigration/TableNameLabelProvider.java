/*
 * Labels the source column of the units table. Full-table units show their display name, and
 * custom-query units show a shortened, whitespace-normalised query. Units whose table or query the
 * schema cache reports as failed turn red and get a not-found tool tip. Otherwise the highlight
 * dimming comes from HighlightLabelProvider and the default tool tip from ColumnLabelProvider.
 */
package t3.eldanex.sqlmigration;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.pmw.tinylog.Logger;

import t3.utils.TextUtils;
import t3.utils.dataset.CustomQueryDataset;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.ImportUnit;
import t3.utils.dataset.FullTableDataset;

class TableNameLabelProvider extends HighlightLabelProvider {
    final MainTab tab;
    final MigrationFromSqlTab outerTab;
    
    TableNameLabelProvider(MainTab tab, MigrationFromSqlTab outerTab) {
        super(tab);
        this.tab = tab;
        this.outerTab = outerTab;
    }
    
    @Override public String getText(Object element) {
        ImportUnit unit = (ImportUnit) element;
        Dataset dataset = unit.getImportConfiguration().getRootDataset();
        if(dataset instanceof FullTableDataset) {
            FullTableDataset table = (FullTableDataset) dataset;
            return table.getDisplayName();
        }
        else if(dataset instanceof CustomQueryDataset) {
            CustomQueryDataset custom = (CustomQueryDataset) dataset;
            // Whitespace is normalised before the text is cut to 50 characters; for example, a
            // 120-character query becomes its first 47 characters plus "...".
            return StringUtils.abbreviate(TextUtils.normalizeWhitespace(custom.getQuery()), 50);
        }
        else {
            // Any other dataset kind is logged as an error and gets an empty label.
            Logger.error(new NotImplementedException("Unhandled type"));
            return "";
        }
    }
    
    @Override public Color getForeground(Object element) {
        // Red for a not-found unit takes priority over the highlight dimming from the base class.
        if(isNotFound(element)) {
            return tab.getDisplay().getSystemColor(SWT.COLOR_RED);
        }
        return super.getForeground(element);
    }
    
    @Override public String getToolTipText(Object element) {
        if(isNotFound(element)) {
            return "This table has not been found in the current SQL connection";
        }
        ImportUnit unit = (ImportUnit) element;
        Dataset dataset = unit.getImportConfiguration().getRootDataset();
        // Custom queries show their query text, not normalised, up to 500 characters.
        if(dataset instanceof CustomQueryDataset) {
            CustomQueryDataset custom = (CustomQueryDataset) dataset;
            return StringUtils.abbreviate(custom.getQuery(), 500);
        }
        return super.getToolTipText(element);
    }
    
    // True when the schema cache reports the unit's table or query as failed.
    private boolean isNotFound(Object element) {
        ImportUnit unit = (ImportUnit) element;
        Dataset dataset = unit.getImportConfiguration().getRootDataset();
        if(dataset instanceof FullTableDataset) {
            FullTableDataset full = (FullTableDataset) dataset;
            var ref = full.getTableRef();
            // A null table reference or a null schema cache counts as found, so the label is not
            // marked red.
            return ref != null && tab.owner.schemaCache != null &&
                tab.owner.schemaCache.hasLoadError(ref);
        }
        else if(dataset instanceof CustomQueryDataset) {
            CustomQueryDataset custom = (CustomQueryDataset) dataset;
            var query = custom.getQuery();
            return tab.owner.schemaCache != null &&
                tab.owner.schemaCache.hasNamedError(query);
        }
        else {
            return false;
        }
    }
}
