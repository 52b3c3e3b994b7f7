package t3.eldanex.reschema;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Flat content of the units overview: the input is the editor's list of OpenUnits, each shown as
 * a row without children.
 */
class UnitContentProvider implements ITreeContentProvider {

    final ReschemaEditor editor;

    UnitContentProvider(ReschemaEditor editor) {
        this.editor = editor;
    }

    @Override
    public Object[] getElements(Object element) {
        // The input must be a List; any other input fails the cast.
        return ((List) element).toArray();
    }

    @Override
    public Object[] getChildren(Object element) {
        // Rows are flat: no children, and hasChildren below agrees so no row shows an expand
        // arrow.
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        // Every row is top-level, so no parent is tracked.
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return false;
    }
}
