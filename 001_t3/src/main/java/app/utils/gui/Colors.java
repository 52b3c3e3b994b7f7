/*
 * Static colour helpers that cache each Color in one shared JFace ColorRegistry keyed by its RGB
 * value. A repeated request for the same RGB returns the same registry-held instance. The helpers
 * derive colours by clamping, scaling HSB components, blending and averaging, and they pick
 * defaults by platform and by the current theme.
 */
package app.utils.gui;

import java.util.List;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import t3.utils.Platform;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;

public class Colors {
    /**
     * Created eagerly when the class loads, so every static method shares one registry.
     */
    private static final Colors INSTANCE = new Colors();
    private final ColorRegistry registry;

    private Colors() {
        this.registry = new ColorRegistry();
    }

    public static Color getColor(RGB rgb) {
        // Registry key packs the three components into one decimal number
        String key = Integer.toString(rgb.red * 1000000 + rgb.green * 1000 + rgb.blue);
        Color color = INSTANCE.registry.get(key);
        // On a miss, the RGB is registered and then read back, which makes the registry create the
        // Color.
        if (null == color) {
            INSTANCE.registry.put(key, rgb);
            color = INSTANCE.registry.get(key);
        }
        return color;
    }

    public static Color fromRgb(int r, int g, int b) {
        return getColor(new RGB(r, g, b));
    }

    public static Color clampedRgb(int r, int g, int b) {
        // Each channel is clamped to 0–255; for example, (300,-5,128) becomes (255,0,128).
        return fromRgb(Math.max(Math.min(r, 255), 0), Math.max(Math.min(g, 255), 0), Math.max(Math.min(b, 255), 0));
    }

    public static Color saturate(RGB rgb, float factor) {
        float[] hsb = rgb.getHSB();
        // The float RGB constructor takes hue, saturation and brightness, and it rejects a scaled
        // value outside 0 to 1.
        return getColor(new RGB(hsb[0], hsb[1] * factor, hsb[2]));
    }

    public static Color brighten(RGB rgb, float factor) {
        float[] hsb = rgb.getHSB();
        return getColor(new RGB(hsb[0], hsb[1], hsb[2] * factor));
    }

    public static Color blend(RGB a, RGB b, float ratio) {
        // The ratio must lie in [0,1), and callers must handle the null returned otherwise. At
        // 0.25, each HSB component is 75% from a and 25% from b.
        if (ratio < 0.0f || ratio >= 1.0f) {
            return null;
        }
        float[] hsb1 = a.getHSB();
        float[] hsb2 = b.getHSB();
        return getColor(new RGB((1.0f - ratio) * hsb1[0] + ratio * hsb2[0], (1.0f - ratio) * hsb1[1] + ratio * hsb2[1], (1.0f - ratio) * hsb1[2] + ratio * hsb2[2]));
    }

    public static Color saturateColor(Color color, float saturation) {
        float[] hsb = color.getRGB().getHSB();
        return getColor(new RGB(hsb[0], hsb[1] * saturation, hsb[2]));
    }

    public static Color desaturate(Color color) {
        // Keeps 10% of the original saturation.
        return saturateColor(color, 0.1f);
    }

    public static Color average(Device device, List colors) {
        if (colors == null || colors.isEmpty()) {
            // A null or empty list yields the system list background instead of a registry colour.
            return device.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
        }
        double r = 0.0;
        double g = 0.0;
        double b = 0.0;
        for (Color color : (List<Color>) colors) {
            r += (double) color.getRed();
            g += (double) color.getGreen();
            b += (double) color.getBlue();
        }
        // Each channel is the rounded mean; for example, reds of 10 and 11 average 10.5 and round
        // to 11.
        return getColor(new RGB((int) Math.round(r / (double) colors.size()), (int) Math.round(g / (double) colors.size()), (int) Math.round(b / (double) colors.size())));
    }

    public static Color lightGray() {
        return fromRgb(242, 242, 242);
    }

    public static Color defaultBackground() {
        if (Platform.isMac()) {
            return lightGray();
        }
        return Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
    }

    public static Color selectionBackground() {
        if (Platform.isWindows()) {
            return fromRgb(193, 225, 255);
        }
        return Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
    }

    public static Color selectionForeground() {
        if (Platform.isWindows()) {
            return Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
        }
        return Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
    }

    public static Color errorBackground() {
        return getColor(new RGB(255, 197, 197));
    }

    /**
     * A delta of 20 turns (250,100,0) into (255,120,20) under a light theme and into (230,80,0)
     * under a dark theme.
     */
    public static Color adjustColor(Color color, int delta) {
        // Dark themes shift in the opposite direction
        if (ThemeManager.instance.isDarkTheme()) {
            delta *= -1;
        }
        return clampedRgb(color.getRed() + delta, color.getGreen() + delta, color.getBlue() + delta);
    }

    public static Color textSelection() {
        // Uses the theme's colour when one is defined and falls back to the given light blue
        // otherwise.
        return Theme.getColor("editor-text-selection", Colors.fromRgb(166, 202, 240));
    }

    public static Color textColor() {
        return Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
    }
}
