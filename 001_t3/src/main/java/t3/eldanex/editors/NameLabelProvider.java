/*
 * Labels a tree column with the field name of each column mapping. Hidden columns, other elements
 * and columns without a field get empty text. The foreground colour comes from the supplied
 * function, which is given the element and its default colour.
 */
package t3.eldanex.editors;

import java.util.function.BiFunction;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.sqlexport.mongomappings.ColumnFieldMapping;

class NameLabelProvider extends ColumnLabelProvider {

	final BiFunction colorFunction;
	final ViewerModel owner;
	NameLabelProvider (ViewerModel owner, BiFunction colorFunction) {
		this.owner = owner;
		this.colorFunction = colorFunction;
	}
	
	public String getText (Object obj) {
		String text = "";
		if (obj instanceof ColumnFieldMapping) {
			ColumnFieldMapping col = (ColumnFieldMapping) obj;
			if (col.isHidden()) return "";
			if (col.getField() != null) text = col.getField().getName();
		}
		return text;
	}

	public Color getForeground(Object element) {
		return (Color) colorFunction.apply(element, super.getForeground(element));
	}
}
