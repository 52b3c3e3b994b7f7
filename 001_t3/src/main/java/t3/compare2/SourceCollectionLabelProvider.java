/*
 * Column label provider that shows the collection of the source location for each row; any element
 * that is not a ComparisonEntry makes the cast fail.
 */
package t3.compare2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.compare.gui.model.ComparisonEntry;

class SourceCollectionLabelProvider extends ColumnLabelProvider {
    SourceCollectionLabelProvider(ComparisonTab comparisonTab) {
        this.owner = comparisonTab;
    }

    final ComparisonTab owner;

    @Override
    public String getText(Object element) {
        ComparisonEntry tableItem = (ComparisonEntry) element;
        return tableItem.getSourceLocation().getCollection();
    }
}
