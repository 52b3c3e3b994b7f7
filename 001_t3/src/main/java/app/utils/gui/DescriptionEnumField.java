package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import t3.utils.Setting;
import t3.utils.proxy.ListSetting;

/**
 * Simple class for showing the description of the Enum as its label
 * 
 *
 */
public class DescriptionEnumField extends EnumControl {

	/**
	 * Shows each enum constant by its ListSetting description instead of its name.
	 */
	public DescriptionEnumField(Composite parent, Setting modifier, Supplier get) {
		super(parent, modifier, get);
	}

	/**
	 * Return the text to display.
	 * @param option ListSetting is used because our Enums are of ListSetting type
	 * @return the description of the option enum
	 */
	protected String getItemDescription(ListSetting option) {
		return option.getDescription();
	}
	
	/**
	 * Throws ClassCastException if the enum does not implement ListSetting.
	 */
	@Override
	protected String getLabel(Enum option) {
		//in our case we know it is a ListSetting implementation
		return getItemDescription((ListSetting)option);
	}

}
