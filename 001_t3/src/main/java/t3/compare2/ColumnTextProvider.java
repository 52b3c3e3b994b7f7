package t3.compare2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.compare.compare2.model.ComparisonNode;

class ColumnTextProvider extends ColumnLabelProvider {

        final AppWindow dialog;

        ColumnTextProvider(AppWindow dialog) {
            this.dialog = dialog;
        }

        @Override
        public String getText(Object element) {
            // Every element must be a ComparisonNode, or this cast throws.
            return ((ComparisonNode) element).getLabel();
        }

    }
