/*
 * Supplies the text and foreground colour for a tree column of column mappings. The text is the
 * field's SQL type, rendered in the native display form of the format used by the mapping
 * connection's dialect. The colour comes from a supplied function.
 */
package t3.eldanex.editors;

import java.util.function.BiFunction;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.mongomappings.ColumnFieldMapping;

class FormattedLabelProvider extends ColumnLabelProvider {

	/**
	 * Receives the element and the default foreground colour, and returns the colour to use; its
	 * result is cast to Color.
	 */
	final BiFunction colorFunction;
	final ViewerModel owner;
	FormattedLabelProvider (ViewerModel owner, BiFunction colorFunction) {
		this.owner = owner;
		this.colorFunction = colorFunction;
	}
	
	public String getText (Object obj) {
		String text = "";
		if (obj instanceof ColumnFieldMapping) {
			ColumnFieldMapping col = (ColumnFieldMapping) obj;
			// Hidden columns, elements that are not column mappings, and columns without a field
			// all show empty text.
			if (col.isHidden()) return "";
			SqlFormat sqlf = col.getMapping().getConnection().getDialect().getFormat();
			if (col.getField() != null) text = col.getField().getSqlType().toNativeDisplayString(sqlf);
		}
		return text;
	}

	public Color getForeground(Object element) {
		return (Color) colorFunction.apply(element, super.getForeground(element));
	}
}
