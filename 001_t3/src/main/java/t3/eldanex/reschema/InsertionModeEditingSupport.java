/*
 * Lets a unit row's insertion mode be edited through a combo. Every InsertionMode value is
 * offered, each labelled by its long description. A chosen value is written to the row's model,
 * after which the unit table is refreshed and the editor marked dirty.
 */
package t3.eldanex.reschema;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.eldanex.editors.ComboCellEditingSupport;
import t3.utils.export.InsertionMode;

class InsertionModeEditingSupport extends ComboCellEditingSupport {
    final ReschemaEditor editor;
    
    InsertionModeEditingSupport(final ReschemaEditor editor, final ColumnViewer columnViewer) {
        super(columnViewer);
        this.editor = editor;
    }
    
    protected String labelOf(final InsertionMode insertionMode) {
        return insertionMode.toLongDescription();
    }
    
    /**
     * Rows must be OpenUnit instances; any other element fails the cast.
     */
    protected InsertionMode modeOf(final Object o) {
        return ((OpenUnit)o).getModel().getInsertionMode();
    }
    
    protected void setMode(final Object o, final InsertionMode insertionMode) {
        ((OpenUnit)o).getModel().setInsertionMode(insertionMode);
        this.editor.unitViewer.refresh();
        this.editor.markDirty();
    }
    
    /**
     * The choices are the same for every row.
     */
    protected InsertionMode[] modesOf(final Object o) {
        return InsertionMode.values();
    }
    
    @Override
    protected Object[] getChoices(final Object o) {
        return this.modesOf(o);
    }
    
    @Override
    protected Object getElementValue(final Object o) {
        return this.modeOf(o);
    }
    
    @Override
    protected String toLabel(final Object o) {
        return this.labelOf((InsertionMode)o);
    }
    
    @Override
    protected void applyValue(final Object o, final Object value) {
        this.setMode(o, (InsertionMode)value);
    }
}
