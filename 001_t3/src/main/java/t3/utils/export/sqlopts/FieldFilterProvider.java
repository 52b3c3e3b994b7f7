/*
 * Supplies the field table's rows as a flat list, keeping only rows whose label contains the
 * filter box's text, ignoring case. The tree methods report no children and no parent, so every
 * row is top-level. The owner's filterText is read again on each getElements call, which happens
 * whenever a filter change refreshes the table.
 */
package t3.utils.export.sqlopts;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class FieldFilterProvider implements ITreeContentProvider {
    private List filteredFields;
    final AbstractFieldPicker owner;

    FieldFilterProvider(AbstractFieldPicker owner) {
        this.owner = owner;
        this.filteredFields = new ArrayList();
    }

    /**
     * A missing or empty filter returns the input list itself. Otherwise filteredFields is cleared
     * and refilled, so each call overwrites the previous result, and getElements copies it with
     * toArray. Example: the filter "id" keeps "userId" and "ID".
     */
    private List filterByName(List fields) {
        if (!this.owner.filterText.getFilterText().isPresent() ||
                Strings.isNullOrEmpty(this.owner.filterText.getFilterText().get())) {
            return fields;
        } else {
            this.filteredFields.clear();
            for (Object field : fields) {
                RowItem rowItem = (RowItem)field;
                if (StringUtils.containsIgnoreCase(rowItem.getLabel(), this.owner.filterText.getFilterText().get())) {
                    this.filteredFields.add(rowItem);
                }
            }
            return this.filteredFields;
        }
    }

    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof List)
            return this.filterByName((List)inputElement).toArray();
        return new Object[0];
    }

    public void dispose() {
        // do nothing
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // do nothing
    }

    public Object[] getChildren(Object parentElement) {
        return new Object[0];
    }

    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return false;
    }
}
