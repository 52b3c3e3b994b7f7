package t3.eldanex.mongodb.gui.filter;

import org.eclipse.swt.widgets.Composite;

/**
 * The panel of a query builder rule that holds the value editor and the include checkbox; the
 * theme gives its children the rule's colors.
 */
public class FilterPanel extends Composite {

	/**
	 * Protected, so the panel is only created through subclasses such as the rule value container.
	 */
	protected FilterPanel(Composite parent, int style) {
		super(parent, style);
	}
}
