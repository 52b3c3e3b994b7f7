/*
 * Supplies the overview table's value column from each row's SummaryRow.getValue.
 */
package t3.compare2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.compare.gui.model.SummaryRow;

/**
 * The value column of the overview table.
 */
class ColumnValueProvider extends ColumnLabelProvider {

        final EditorFactoryBase dialog;

        ColumnValueProvider(EditorFactoryBase dialog) {
            this.dialog = dialog;
        }

        @Override
        public String getText(Object element) {
            // The cast means the table's input must hold only SummaryRow objects; any other
            // element throws ClassCastException.
            return ((SummaryRow) element).getValue();
        }
}
