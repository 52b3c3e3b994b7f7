/*
 * Single-line text setting control. createControl adds a bare text widget that fills the width,
 * activate shows the supplier's String, and save passes the typed text to setValue.
 */
package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.Setting;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

public class TextField extends SettingControl {

	private Text textField;
	public TextField(Composite parent, Setting setting, Supplier getter) {
		super(parent, setting, getter);
	}

	@Override
	protected void createControl(Composite composite) {
		textField = (Text)WidgetFactory.bareTreeFactory.createWidget(composite);
		textField.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
	}

	@Override
	public void activate() {
		// The supplier must return a String; SWT's Text.setText rejects null.
		textField.setText((String)get());
	}

	@Override
	public void save() {
		setValue(textField.getText());
	}

}
