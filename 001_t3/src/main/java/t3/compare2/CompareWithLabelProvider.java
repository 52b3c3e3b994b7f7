package t3.compare2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * The "Compare with" column shows an arrow from the source to the target collection.
 */
class CompareWithLabelProvider extends ColumnLabelProvider {
    CompareWithLabelProvider(ComparisonTab comparisonTab) {
        this.owner = comparisonTab;
    }

    final ComparisonTab owner;

    @Override
    public String getText(Object element) {
        // Every row shows the same arrow, whatever its element.
        return "\u2192";
    }
}
