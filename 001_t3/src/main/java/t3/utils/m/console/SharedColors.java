package t3.utils.m.console;

import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import app.utils.gui.ColorUtils;

/**
 * Colours of the overview ruler, taken from the shared colour cache, which owns them.
 */
class SharedColors implements ISharedTextColors {
	final ConsoleModel console;

	SharedColors(ConsoleModel console) {
		this.console = console;
	}

	@Override
	public Color getColor(RGB rgb) {
		return ColorUtils.getColor(rgb);
	}

	@Override
	public void dispose() {
	}
}
