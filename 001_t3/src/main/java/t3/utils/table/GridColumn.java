package t3.utils.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.viewer.CellEditorProvider;

/**
 * A column of a grid: header text, width, labels, editing and listeners. The SWT column is made when
 * the grid shows the column.
 */
public abstract class GridColumn {

    private final String name;
    private String text = "";
    /**
     * Used until the SWT column exists; after that getWidth reads the live column.
     */
    private int width = 100;
    private CellLabelProvider labelProvider = new ColumnLabelProvider();
    private CellEditGuard editGuard;
    private CellEditorProvider editorProvider;
    private Object field;
    private final Map<Object, Object> data = new HashMap<>();
    /**
     * Package-private so ScalableControl can fire the listeners and set the SWT column, which it
     * resets to null when the grid's columns are replaced.
     */
    final List<ColumnListener> listeners = new ArrayList<>();
    GridViewer viewer;
    TableColumn column;

    protected GridColumn(String name) {
        this.name = name;
    }

    /** The name given at creation, else the header text. */
    public String getName() {
        return name != null ? name : text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Null is stored as an empty header, so the SWT column never gets a null text.
        this.text = text == null ? "" : text;
        if (column != null && !column.isDisposed()) {
            column.setText(this.text);
        }
    }

    public int getWidth() {
        // A column the user resized reports its live width, which can differ from the width field.
        if (column != null && !column.isDisposed()) {
            return column.getWidth();
        }
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
        if (column != null && !column.isDisposed()) {
            column.setWidth(width);
        }
    }

    public CellLabelProvider getLabelProvider() {
        return labelProvider;
    }

    public void setLabelAdapter(CellLabelProvider labelProvider) {
        // Only read when the SWT column is made, so a later change shows only after the columns
        // are set again.
        this.labelProvider = labelProvider;
    }

    public CellEditGuard getEditGuard() {
        return editGuard;
    }

    public void setEditGuard(CellEditGuard editGuard) {
        this.editGuard = editGuard;
    }

    public CellEditorProvider getEditorProvider() {
        return editorProvider;
    }

    protected void setEditorProvider(CellEditorProvider editorProvider) {
        this.editorProvider = editorProvider;
    }

    /** The model field shown in the column; {@link #getData(Class)} finds it by its type. */
    public void setField(Object field) {
        this.field = field;
    }

    public Object getField() {
        return field;
    }

    public Object getData(Object key) {
        // A Class key matching the field's type returns the field before the map is read, so a map
        // entry under that key is never returned.
        if (key instanceof Class && ((Class) key).isInstance(field)) {
            return field;
        }
        return data.get(key);
    }

    public void setData(Object key, Object value) {
        data.put(key, value);
    }

    public void addListener(ColumnListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ColumnListener listener) {
        listeners.remove(listener);
    }

    /** Makes the column one of the viewer's, before it is given to setItems. */
    public void attach(GridViewer viewer) {
        this.viewer = viewer;
    }

    public GridViewer getViewer() {
        return viewer;
    }

    /** The SWT column, or null while the column is not shown. */
    public TableColumn getColumn() {
        return column;
    }
}
