/*
 * Lets the index type column be edited with a read-only combo: getValue turns the field's stored
 * value into a combo index, and setValue writes the chosen type name back through the supplied
 * setter.
 */
package t3.eldanex.index;

import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

import app.utils.document.DocumentField;

public class IndexTypeEditingSupport extends EditingSupport {

    /**
     * Combo order matters: index 0 stands for numeric 1 and index 1 for -1, while entries from
     * index 2 on are matched by their name.
     */
    private static final String[] orderNames = new String[] { "ascending",
            "descending", "hashed", "text", "2dsphere", "2d", "geoHaystack" };

    private final TableViewer viewer;
    private final BiConsumer<DocumentField, Object> setter;

    public IndexTypeEditingSupport(TableViewer viewer, BiConsumer<DocumentField, Object> setter) {
        super(viewer);
        this.viewer = viewer;
        this.setter = setter;
    }

    protected CellEditor getCellEditor(Object element) {
        CellEditor editor = new ComboBoxCellEditor(this.viewer.getTable(),
                orderNames, SWT.DROP_DOWN | SWT.READ_ONLY);
        return editor;
    }

    protected boolean canEdit(Object element) {
        return true;
    }

    /**
     * Example: a value of -1 selects index 1 (descending), 2dsphere selects index 4, and an
     * unknown value falls back to index 0.
     */
    protected Object getValue(Object element) {
        if ((element == null) || !(element instanceof DocumentField)) {
            return Integer.valueOf(0);
        }

        Object val = ((DocumentField)element).getValue();
        if (val.equals(new Integer(1))) {
            return Integer.valueOf(0);
        }

        if (val.equals(new Integer(-1))) {
            return Integer.valueOf(1);
        }

        for (int i = 2; i < orderNames.length; ++i) {
            if (val.equals(orderNames[i])) {
                return Integer.valueOf(i);
            }
        }

        return Integer.valueOf(0);
    }

    protected void setValue(Object element, Object value) {
        if ((element == null) || !(element instanceof DocumentField))
            return;
        Integer cbValue = (Integer) value;
        // Stores the name string rather than 1 or -1, so a field set to ascending now holds the
        // text ascending; the row is then redrawn.
        setter.accept((DocumentField) element, orderNames[cbValue]);
        this.viewer.update(element, null);
    }
}
