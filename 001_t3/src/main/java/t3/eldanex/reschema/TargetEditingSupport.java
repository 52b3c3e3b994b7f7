/*
 * Makes the Target column editable by opening a tab for each unit selected in the table, instead
 * of editing the cell in place.
 */
package t3.eldanex.reschema;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.swt.ActionEditingSupport;

class TargetEditingSupport extends ActionEditingSupport {
    final ReschemaEditor editor;
    
    TargetEditingSupport(final ReschemaEditor editor, final ColumnViewer columnViewer) {
        super(columnViewer);
        this.editor = editor;
    }
    
    @Override
    protected void onEdit(final Object o) {
        this.editor.openSelectedUnits();
    }
}
