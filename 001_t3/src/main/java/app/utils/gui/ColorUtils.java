package app.utils.gui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Colour helpers on top of {@link Colors}: every colour returned is cached by {@link Colors} and must
 * not be disposed.
 */
public class ColorUtils {

    private ColorUtils() {
    }

    public static Color getColor(RGB rgb) {
        // Comes from the cache in Colors; do not dispose it.
        return Colors.getColor(rgb);
    }

    public static Color getColor(int r, int g, int b) {
        return Colors.fromRgb(r, g, b);
    }

    public static Color rgb(int r, int g, int b) {
        return Colors.fromRgb(r, g, b);
    }

    public static Color fromRgb(int r, int g, int b) {
        return Colors.fromRgb(r, g, b);
    }

    public static Color createColor(int r, int g, int b) {
        return Colors.fromRgb(r, g, b);
    }

    /** Lightens (or on dark themes darkens) each channel by delta. */
    public static Color adjustColor(Color color, int delta) {
        return Colors.adjustColor(color, delta);
    }

    /** Multiplies the HSB brightness by the factor, capped at full brightness. */
    public static Color adjustBrightness(Color color, float factor) {
        float[] hsb = color.getRGB().getHSB();
        // SWT's RGB constructor rejects a brightness above 1, so the scaled brightness is capped,
        // e.g. 0.8 times 1.5 gives 1.0.
        return Colors.getColor(new RGB(hsb[0], hsb[1], Math.min(1.0f, hsb[2] * factor)));
    }

    public static Color desaturate(Color color) {
        return Colors.desaturate(color);
    }

    /**
     * The colour as drawn with the given alpha (0..255) over the default background: a faded
     * colour that stays readable.
     */
    public static Color withAlpha(Color color, int alpha) {
        RGB over = color.getRGB();
        // Blends against the default background, not the background of the control it is drawn on.
        RGB under = Colors.defaultBackground().getRGB();
        return Colors.fromRgb(mix(over.red, under.red, alpha), mix(over.green, under.green, alpha),
                mix(over.blue, under.blue, alpha));
    }

    public static Color fade(Color color, int alpha) {
        return withAlpha(color, alpha);
    }

    public static Color blend(Color color, int alpha) {
        return withAlpha(color, alpha);
    }

    private static int mix(int over, int under, int alpha) {
        // An alpha of 255 gives over and 0 gives under. For example over 200, under 100 and alpha
        // 128 give (25600 + 12700) / 255 = 150. Alpha must stay in 0..255 to keep channels in
        // range.
        return (over * alpha + under * (255 - alpha)) / 255;
    }

    /** Background of an area something is dragged over. */
    public static Color highlightColor() {
        // The highlight and drop colours below all reuse the system selection colours.
        return Colors.selectionBackground();
    }

    public static Color highlightBackground() {
        return Colors.selectionBackground();
    }

    public static Color highlightForeground() {
        return Colors.selectionForeground();
    }

    public static Color getHighlightBackground() {
        return Colors.selectionBackground();
    }

    public static Color getHighlightForeground() {
        return Colors.selectionForeground();
    }

    public static Color getDropBackground() {
        return Colors.selectionBackground();
    }

    public static Color getDropForeground() {
        return Colors.selectionForeground();
    }
}
