/*
 * Plain text cell editor for a task name; NameEditingSupport creates one for each edit and is kept
 * as its owner.
 */
package t3.f.scheduling;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

class NameCellEditor extends TextCellEditor {
    final NameEditingSupport owner;

    public NameCellEditor(NameEditingSupport owner, Composite parent) {
        super(parent);
        this.owner = owner;
    }
}
