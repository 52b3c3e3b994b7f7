package t3.utils.table;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * The labels (text, image, colors) of a column.
 */
public class ColumnLabelAdapter extends ColumnLabelProvider {
}
