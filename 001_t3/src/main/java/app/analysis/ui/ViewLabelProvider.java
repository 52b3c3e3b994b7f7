/*
 * Column text comes from the panel's labelFor for any non-null element; null gives an empty
 * string.
 */
package app.analysis.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ViewLabelProvider extends ColumnLabelProvider {

	ViewLabelProvider(ResultsPanel outer) {
		this.outer = outer;
	}

	final ResultsPanel outer;

	@Override
	public String getText(Object element) {
		if (element != null) {
			return outer.labelFor(element);
		}
		
		return "";
	}
}
