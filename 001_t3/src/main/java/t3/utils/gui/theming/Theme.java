package t3.utils.gui.theming;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;

import app.utils.gui.Colors;

/**
 * The loaded theme: named palette colors and the widget rules the {@link ThemeEngine} applies. A theme
 * file is JSON:
 * <pre>
 * { "dark": true,
 *   "colors": { "text": "#e0e0e0", "primary-background": "#2b2b2b", ... },
 *   "widgets": [ { "widget": "org.eclipse.swt.widgets.Label", "parent": "org.eclipse.swt.widgets.Group",
 *                  "properties": { "foreground": "text", "background": "#303030" } } ] }
 * </pre>
 * A property value is a palette name or a #rrggbb color; "widget" and "parent" are optional.
 */
public class Theme {

    /** A widget rule: the properties set on every node the matcher accepts. */
    static class Rule {
        final NodeMatcher matcher;
        /**
         * Property name to color as 0xRRGGBB, in the order the JSON gives them.
         */
        final Map<String, Integer> properties;

        Rule(NodeMatcher matcher, Map<String, Integer> properties) {
            this.matcher = matcher;
            this.properties = properties;
        }
    }

    /**
     * The static getters always read this instance, even after ThemeEngine is given another theme.
     */
    public static Theme instance = new Theme();

    private final Map<String, RGB> colors = new HashMap<>();
    private final List<Rule> rules = new ArrayList<>();
    private boolean dark;

    /** Replaces this theme's content with the theme in the JSON text. */
    public synchronized void load(String json) {
        // Cleared first, so if parsing fails the theme keeps only what was read before the
        // failure.
        reset();
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        // A missing "dark" means light.
        dark = root.has("dark") && root.get("dark").getAsBoolean();
        if (root.has("colors")) {
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("colors").entrySet()) {
                // The palette is read before any rule, so rule values can name it wherever
                // "colors" sits in the file.
                colors.put(e.getKey(), parseRgb(e.getValue().getAsString()));
            }
        }
        if (root.has("widgets")) {
            for (JsonElement element : root.getAsJsonArray("widgets")) {
                JsonObject rule = element.getAsJsonObject();
                try {
                    // Missing keys give null; a class that cannot be loaded skips the whole rule.
                    Class<?> widget = rule.has("widget") ? Class.forName(rule.get("widget").getAsString()) : null;
                    Class<?> parent = rule.has("parent") ? Class.forName(rule.get("parent").getAsString()) : null;
                    Map<String, Integer> properties = new LinkedHashMap<>();
                    // "properties" is required; without it load throws.
                    for (Map.Entry<String, JsonElement> p : rule.getAsJsonObject("properties").entrySet()) {
                        String value = p.getValue().getAsString();
                        // A value starting with # is a literal color; anything else must be a
                        // palette name.
                        RGB rgb = value.startsWith("#") ? parseRgb(value) : colors.get(value);
                        if (rgb == null) {
                            Logger.warn("Theme color '" + value + "' is not defined.");
                            continue;
                        }
                        // Packed as 0xRRGGBB: #303030 gives 0x303030, which is 3158064.
                        properties.put(p.getKey(), (rgb.red << 16) | (rgb.green << 8) | rgb.blue);
                    }
                    rules.add(new Rule(new WidgetMatcher(this, widget, parent), properties));
                } catch (ClassNotFoundException e) {
                    Logger.warn("Theme rule for unknown class skipped: " + e.getMessage());
                }
            }
        }
    }

    private synchronized void reset() {
        colors.clear();
        rules.clear();
        dark = false;
    }

    synchronized List<Rule> getRules() {
        // A copy, so callers can iterate without the lock while load runs.
        return new ArrayList<>(rules);
    }

    private static RGB parseRgb(String hex) {
        // Hex digits with or without #; other text throws NumberFormatException. "#ff8000" gives
        // (255, 128, 0).
        int value = Integer.parseInt(hex.startsWith("#") ? hex.substring(1) : hex, 16);
        return new RGB((value >> 16) & 0xff, (value >> 8) & 0xff, value & 0xff);
    }

    /** Empties the shared theme. */
    public static void clear() {
        instance.reset();
    }

    public static boolean isDark() {
        return instance.dark;
    }

    /** The palette color of that name, or null when the theme has none. */
    public static Color getColor(String name) {
        RGB rgb;
        // Only the lookup is locked; the SWT color is obtained outside the lock.
        synchronized (instance) {
            rgb = instance.colors.get(name);
        }
        return rgb == null ? null : Colors.getColor(rgb);
    }

    /** The palette color of that name, or the given color when the theme has none. */
    public static Color getColor(String name, Color defaultColor) {
        Color color = getColor(name);
        return color != null ? color : defaultColor;
    }

    public static Color getColor(String name, RGB defaultColor) {
        Color color = getColor(name);
        return color != null ? color : Colors.getColor(defaultColor);
    }

    /**
     * Each method from here to resolveColor passes straight to getColor(name, defaultColor).
     */
    public static Color getColorOrDefault(String name, Color defaultColor) {
        return getColor(name, defaultColor);
    }

    public static Color get(String name, Color defaultColor) {
        return getColor(name, defaultColor);
    }

    public static Color a(String name, Color defaultColor) {
        return getColor(name, defaultColor);
    }

    public static Color colorOf(String name, Color defaultColor) {
        return getColor(name, defaultColor);
    }

    public static Color color(String name, Color defaultColor) {
        return getColor(name, defaultColor);
    }

    public static Color resolveColor(String name, Color defaultColor) {
        return getColor(name, defaultColor);
    }

    /**
     * Each method from here on passes straight to getColor(name), so an unknown name gives null.
     */
    public static Color colorNamed(String name) {
        return getColor(name);
    }

    public static Color paletteColor(String name) {
        return getColor(name);
    }

    public static Color pn(String name) {
        return getColor(name);
    }
}
