/*
 * Combo-box cell editor for the insertion mode column. The choices offered are every InsertionMode
 * constant in declaration order, and the chosen one is stored on the row's entry.
 */
package t3.utils.export.collectionimport;

import t3.utils.export.InsertionMode;
import t3.utils.widgets.TableEditingSupport;

class InsertionModeEditingSupport extends TableEditingSupport {

    final JsonImportPanel panel;

    public InsertionModeEditingSupport(final JsonImportPanel panel) {
        super(panel.viewer);
        this.panel = panel;
    }

    public InsertionMode[] getModes() {
        return InsertionMode.values();
    }

    /**
     * The panel's context menu also calls this. It stores the mode, redraws that one row and runs
     * onChange, so a change to several rows fires onChange once per row.
     */
    protected void setMode(final Object element, final InsertionMode value) {
        ((JsonImportEntry) element).setInsertionMode(value);
        this.panel.viewer.update(element, null);
        this.panel.onChange.run();
    }

    protected InsertionMode getMode(final Object element) {
        return ((JsonImportEntry) element).getInsertionMode();
    }

    @Override
    protected void setValueForEdit(final Object element, final Object value) {
        this.setMode(element, (InsertionMode) value);
    }

    @Override
    protected Object getValueForEdit(final Object element) {
        return this.getMode(element);
    }

    @Override
    public Object[] getComboItems() {
        return this.getModes();
    }
}
