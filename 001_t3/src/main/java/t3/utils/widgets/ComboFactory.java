/*
 * Builds a flat drop-down Combo with SWT.READ_ONLY, so the user picks from its items and cannot
 * type; createWidget returns createCombo's result.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/**
 * Themed read-only drop-down Combo factory.
 */
class ComboFactory extends WidgetFactory {

	public Combo createCombo(Composite parent) {
		return new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.FLAT);
	}

	@Override
	public Widget createWidget(Composite parent) { return createCombo(parent); }
}
