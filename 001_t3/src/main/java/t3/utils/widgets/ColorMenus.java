package t3.utils.widgets;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.ColorUtils;
import app.utils.gui.ImageCache;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.ThemeManager;

/**
 * Container for color creation menu items constructors.
 */
public class ColorMenus {
	/**
	 * Static-only holder; not instantiable.
	 */
	private ColorMenus() {
	}

	/**
	 * Colors list.
	 */
	public static List<ColorChoice> colorChoices = List.of(
			new ColorChoice("Default", () -> null),
			new ColorChoice("Red", () -> ThemeManager.instance.isDarkTheme() ? ColorUtils.fromRgb(200, 108, 108) : ColorUtils.fromRgb(208, 60, 60)),
			new ColorChoice("Gold", () -> ThemeManager.instance.isDarkTheme() ? ColorUtils.fromRgb(209, 182, 138) : ColorUtils.fromRgb(223, 177, 109)),
			new ColorChoice("Green", () -> ColorUtils.fromRgb(107, 169, 112)),
			new ColorChoice("Purple", () -> ColorUtils.fromRgb(181, 115, 162)),
			new ColorChoice("Blue", () -> ColorUtils.fromRgb(0, 120, 215))
	);

	/**
	 * Icon constructor.
	 *
	 * @return Color picker icon.
	 */
	public static Image colorPickerIcon() {
		return IconRegistry.getIcon(IconKey.ColorPicker);
	}

	/**
	 * Create menu item for color picker.
	 *
	 * @param parent        Parent menu.
	 * @param onColorSelect Callback on color select.
	 * @param tcList        Supplier handed to the custom color menu item listener.
	 */
	public static AcceleratorMenuItem createColorMenuItem(final Menu parent, final Consumer<Color> onColorSelect, final Supplier tcList) {
		// Cascade item "Choose Color" whose submenu holds the preset colours plus a custom entry.
		final AcceleratorMenuItem colors = new AcceleratorMenuItem(parent, SWT.CASCADE);
		colors.setText("Choose Color");
		colors.setImage(colorPickerIcon());
		final Menu colorsMenu = new Menu(parent);
		colors.setMenu(colorsMenu);

		fillColorMenu(colorsMenu, onColorSelect, tcList);
		return colors;
	}

	/**
	 * Fills menu for color picker.
	 *
	 * @param colorsMenu    Parent color menu.
	 * @param onColorSelect Callback on color select.
	 * @param tcList        Supplier handed to the custom color menu item listener.
	 */
	public static void fillColorMenu(final Menu colorsMenu, final Consumer<Color> onColorSelect, final Supplier tcList) {
		// Each supplier runs when the menu is filled, so Red and Gold follow the theme active at
		// that moment; "Default" yields null.
		for (ColorChoice color : colorChoices) {
			// Resolved once, so the listener and the tile get the same Color.
			final Color c = color.getColor();
			final AcceleratorMenuItem colorMenuItem = new AcceleratorMenuItem(colorsMenu, SWT.PUSH);
			colorMenuItem.setText(color.getName());
			colorMenuItem.addSelectionListener(new ColorSelectionListener(onColorSelect, c));
			colorMenuItem.setImage(ImageCache.createColorTile(c, 10, 10));
		}
		new MenuItem(colorsMenu, SWT.SEPARATOR);
		final MenuItem customItem = new MenuItem(colorsMenu, SWT.PUSH);
		customItem.setText("Custom Color...");
		// The custom entry receives the menu, tcList and callback; preset items only the callback
		// and their colour.
		customItem.addSelectionListener(new CustomColorListener(colorsMenu, tcList, onColorSelect));
	}
}
