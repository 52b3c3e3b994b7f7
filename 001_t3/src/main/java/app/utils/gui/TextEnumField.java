package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import t3.utils.Setting;
import t3.utils.proxy.ObjectSetting;

/**
 * Simple showing value as TEXT read from the Enum ObjectSetting input 
 * 
 */
public class TextEnumField extends EnumControl {

	/**
	 * Shows each enum constant by its ObjectSetting text instead of its name.
	 */
	public TextEnumField(Composite parent, Setting modifier, Supplier get) {
		super(parent, modifier, get);
	}

	/**
	 * Return the text to display.
	 * @param option ObjectSetting is used because our Enums are of ObjectSetting type
	 * @return the actual text of the option enum
	 */
	protected String getItemText(ObjectSetting option) {
		return option.getText();
	}
	
	/**
	 * Throws ClassCastException if the enum does not implement ObjectSetting.
	 */
	@Override
	protected String getLabel(Enum option) {
		//in our case we know it is a ObjectSetting implementation
		return getItemText((ObjectSetting)option);
	}
	

}
