package t3.utils.validation;

import org.eclipse.swt.widgets.Text;

/**
 * Reads ints from SWT Text widgets and rewrites the widget text whenever the returned value
 * differs from the parsed one, either on fallback or on clamping.
 */
public class IntegerFieldParser {

	/** Just like <code>Integer.parseInt</code> but defers to the specified default
	 *  value on a format error and modifies the text in the widget
	 */
	public static int parseIntOrDefault(Text textbox, int defaultValue) {
		int value = 0;
		String valueStr = textbox.getText();
		try {
			// Empty text, a lone sign, or a value outside the int range throws
			// NumberFormatException and falls back to the default.
			value = Integer.parseInt(valueStr);
		} catch (NumberFormatException exc) {
			value = defaultValue;
			textbox.setText(String.valueOf(defaultValue));
		}
		return value;
	}

	/** Just like <code>Integer.parseInt</code> but defers to the specified default
	 *  value on a format error and caps the value at <code>maxValue</code>,
	 *  modifying the text in the widget
	 */
	public static int parseIntWithMax(Text textbox, int defaultValue, int maxValue) {
		int value = 0;
		String valueStr = textbox.getText();
		try {
			value = Integer.parseInt(valueStr);
			if (value > maxValue) {
				value = maxValue;
				textbox.setText(String.valueOf(maxValue));
			}
		} catch (NumberFormatException exc) {
			value = defaultValue;
			// The default is written as given and is not capped at maxValue.
			textbox.setText(String.valueOf(defaultValue));
		}
		return value;
	}

	/** Just like <code>Integer.parseInt</code> but defers to the specified default
	 *  value on a format error and caps the value at <code>maxValue</code> or <code>minValue</code>,
	 *  modifying the text in the widget
	 */
	public static int parseIntInRange(Text textbox, int defaultValue, int minValue, int maxValue) {
		int value = 0;
		String valueStr = textbox.getText();
		try {
			value = Integer.parseInt(valueStr);
			// Max is tested before min. The default written on a parse error is not clamped to
			// [minValue, maxValue].
			if (value > maxValue) {
				value = maxValue;
				textbox.setText(String.valueOf(maxValue));
			} else if (value < minValue) {
				value = minValue;
				textbox.setText(String.valueOf(minValue));
			}
		} catch (NumberFormatException exc) {
			value = defaultValue;
			textbox.setText(String.valueOf(defaultValue));
		}
		return value;
	}
}
