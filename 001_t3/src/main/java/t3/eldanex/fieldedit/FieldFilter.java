package t3.eldanex.fieldedit;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import app.utils.document.DocumentField;

/**
 * A filter that, while filtering is active, only shows fields marked as visible.
 */
class FieldFilter extends ViewerFilter{

    final FieldSelectionWidget widget;

    FieldFilter(FieldSelectionWidget parent) {
        widget = parent;
    }

    /**
     * The visibility flags are ignored unless filter text is present, so stale flags have no
     * effect.
     */
    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        return widget.filtering ? (Boolean) ((DocumentField) element).findAttributeLocal(FieldFilter.class).orElse(true) : true;
    }
}
