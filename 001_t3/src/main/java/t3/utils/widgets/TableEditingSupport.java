/*
 * Builds a read-only combo cell editor from the subclass's choices and converts between choice
 * objects and the combo's integer index. getCellEditor stores the choices in a field, and getValue
 * and setValue look indexes up in that same array, so an index refers to the list that was current
 * when the editor opened. By default the getChoice hooks call the getValueForEdit hooks, whose own
 * defaults throw.
 */
package t3.utils.widgets;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Edits a cell by picking one of a list of choices in a read-only combo. Subclasses give the
 * choices, the current choice and what a new choice does, either through getChoiceObjects /
 * getChoice / setChoice or through getComboItems / getValueForEdit / setValueForEdit.
 */
public abstract class TableEditingSupport extends EditingSupport {

    /**
     * Starts empty, so getValue before any editor is made gives 0, and setValue ignores every
     * index.
     */
    private Object[] choices = new Object[0];

    protected TableEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }

    protected Object[] getChoiceObjects() {
        return getComboItems();
    }

    protected Object getChoice(Object element) {
        return getValueForEdit(element);
    }

    protected void setChoice(Object element, Object value) {
        setValueForEdit(element, value);
    }

    public Object[] getComboItems() {
        throw new UnsupportedOperationException(getClass().getName() + " gives no choices");
    }

    protected Object getValueForEdit(Object element) {
        throw new UnsupportedOperationException(getClass().getName() + " gives no current choice");
    }

    protected void setValueForEdit(Object element, Object value) {
        throw new UnsupportedOperationException(getClass().getName() + " takes no choice");
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        choices = getChoiceObjects();
        // Each label is String.valueOf of its choice, so a null choice shows as "null".
        String[] labels = Arrays.stream(choices).map(String::valueOf).toArray(String[]::new);
        return new ComboBoxCellEditor((Composite) getViewer().getControl(), labels, SWT.READ_ONLY);
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }

    @Override
    protected Object getValue(Object element) {
        // A current choice not in the list makes indexOf give -1, which is raised to 0. For
        // example, choices [A, B] with current C select A.
        return Math.max(0, Arrays.asList(choices).indexOf(getChoice(element)));
    }

    @Override
    protected void setValue(Object element, Object value) {
        int index = (Integer) value;
        if (index >= 0 && index < choices.length) {
            setChoice(element, choices[index]);
        }
    }
}
