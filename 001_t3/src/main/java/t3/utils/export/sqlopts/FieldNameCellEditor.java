/*
 * Text cell editor for field-name cells that holds a reference to the owning picker alongside the
 * standard TextCellEditor behaviour.
 */
package t3.utils.export.sqlopts;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

public class FieldNameCellEditor extends TextCellEditor{

   final AbstractFieldPicker owner;
   
   public FieldNameCellEditor(AbstractFieldPicker owner, Composite parent) {
      super(parent);
      this.owner = owner;
   }
   
}
