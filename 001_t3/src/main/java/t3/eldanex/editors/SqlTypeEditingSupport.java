/*
 * Combo cell editor for the SQL column type of a column mapping. Building the choices caches the
 * format of the connection dialect and the column's default type. toLabel then uses both to render
 * each type in native form and to mark the default. Labels therefore rely on getChoices having run
 * first for the same element.
 */
package t3.eldanex.editors;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;

import org.eclipse.jface.viewers.TreeViewer;

import app.veltavio.SqlFormat;
import t3.veltavio.tosql.SqlType;
import t3.utils.sqlexport.mongomappings.ColumnFieldMapping;

class SqlTypeEditingSupport extends ComboCellEditingSupport {

	/**
	 * Set by getTypes and null before its first call.
	 */
	private SqlFormat format;
	private SqlType defaultType;
	
	public SqlTypeEditingSupport(TreeViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean canEdit(Object element) {
		if (element instanceof ColumnFieldMapping) {
			return !((ColumnFieldMapping) element).isHidden();
		}
		return false;
	}

	protected String formatType(SqlType type) {
		String label = type.toNativeDisplayString(format);
		// Compared by reference, so only the exact default instance gets the suffix; for example,
		// a type displayed as "TEXT" becomes "TEXT [DEFAULT]".
		if (type == defaultType) label += " [DEFAULT]";
		return label;
	}

	protected SqlType getType (Object element) {
		ColumnFieldMapping col = (ColumnFieldMapping) element;
		return col.getColumnType();
	}
	
	protected void setType (Object element, SqlType sqlType) {
		ColumnFieldMapping col = (ColumnFieldMapping) element;
		SqlType current = col.getColumnType();
		// A null choice or the current type leaves the column unchanged.
		if (sqlType != null && !Objects.equals(current, sqlType)) {
			col.setColumnType(sqlType);
		}
	}

	protected SqlType[] getTypes (Object element) {
		ColumnFieldMapping col = (ColumnFieldMapping) element;
		this.format = col.getMapping().getConnection().getDialect().getFormat();
		this.defaultType = col.getDefaultType();
		SqlType[] types = SqlType.values();
		// Sorted by the display string in the current dialect using natural String order, so the
		// order can differ between dialects and is case-sensitive.
		Arrays.sort(types, Comparator.comparing(t -> t.toNativeDisplayString(format)));
		return types;
	}

	@Override
	protected Object[] getChoices(Object element) {
		return getTypes(element);
	}

	@Override
	protected void applyValue(Object element, Object value) {
		setType(element, (SqlType) value);
	}

	@Override
	protected Object getElementValue(Object element) {
		return getType(element);
	}

	@Override
	protected String toLabel(Object choice) {
		return formatType((SqlType)choice);
	}
}
