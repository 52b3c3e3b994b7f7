package t3.utils.table;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * The labels of a column showing text.
 */
public class TextLabelProvider extends ColumnLabelProvider {
}
