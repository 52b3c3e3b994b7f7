/*
 * Builds a flat drop-down Combo without SWT.READ_ONLY, so its text can be typed as well as picked;
 * createWidget returns that combo.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/**
 * Themed editable drop-down Combo factory.
 */
class ReadOnlyComboFactory extends WidgetFactory {

	public Combo createCombo(Composite parent) {
		return new Combo(parent, SWT.DROP_DOWN | SWT.FLAT);
	}

	@Override
	public Widget createWidget(Composite parent) { return createCombo(parent); }
}
