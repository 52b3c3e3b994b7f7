/*
 * Gives each column cell the label of its element, which must be a SummaryRow or the cast fails.
 */
package t3.compare2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.compare.gui.model.SummaryRow;

class ColumnTextProvider extends ColumnLabelProvider {

        final EditorFactoryBase dialog;

        ColumnTextProvider(EditorFactoryBase dialog) {
            this.dialog = dialog;
        }

        @Override
        public String getText(Object element) {
            return ((SummaryRow) element).getLabel();
        }

    }
