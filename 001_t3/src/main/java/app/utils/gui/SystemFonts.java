/*
 * Supplies SWT fonts keyed by FontKey. Static initialization builds platform-dependent default
 * FontData for each key, an empty override map, and for each key an empty map from Display to
 * FontRegistry. getFont lazily creates and caches a FontRegistry for a display, seeded with every
 * default whose key has no override and then with every override; setFont records an override and
 * pushes it into the registries already cached under that key. getSystemFontName and
 * getSystemFontSize compute the platform font once, by reflection into the Aqua fonts on macOS
 * with a JavaFX Label fallback.
 */
package app.utils.gui;

import com.google.common.base.Strings;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.control.Label;

import javax.swing.plaf.FontUIResource;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.Platform;
import t3.utils.Reflection;
import t3.utils.appprops.AppProperties;

public class SystemFonts
{
    /**
     * ensureSystemFont fills this field and systemFontSize together; a non-null name marks the
     * pair as computed.
     */
    private static String systemFontName;
    private static float systemFontSize;

    /**
     * Built during class loading, so loading this class calls Display.getDefault() and reads the
     * JFace text font.
     */
    private static final Map<FontKey, FontData[]>           defaultFonts   = createDefaultFonts();
    /**
     * Entries added by setFont take the place of defaultFonts entries when a registry is built.
     */
    private static final Map<FontKey, FontData[]>           overrideFonts  = new EnumMap<>(FontKey.class);
    /**
     * For each key, one FontRegistry per Display object; registries for different keys on the same
     * display are separate instances.
     */
    private static final Map<FontKey, Map<Object, FontRegistry>> fontRegistries = createRegistries();

    public static float getSystemFontSize()
    {
        ensureSystemFont();
        return systemFontSize;
    }

    public static String getSystemFontName()
    {
        ensureSystemFont();
        return systemFontName;
    }

    private static void ensureSystemFont()
    {
        // Only the first call does the work, since the name is never reset.
        if (systemFontName != null)
            return;

        if (SystemUtils.IS_OS_MAC)
        {
            try
            {
                // Reached reflectively: the family comes from the Aqua small control text font and
                // the size from a JavaFX Label's default font. Any exception is logged and leaves
                // the fallback below to run.
                FontUIResource fontUIResource = (FontUIResource)Reflection.invokeStaticMethod("com.apple.laf.AquaFonts", "getControlTextSmallFont", new Object[0]);
                systemFontName = fontUIResource.getFamily();
                systemFontSize = (float)new Label().getFont().getSize();
            }
            catch (Exception e)
            {
                Logger.error(e, "Could not determine system font. Using AWT fallback.");
            }
        }

        // Runs on non-Mac systems, and on Mac when the reflective path failed before the name was
        // set.
        if (systemFontName == null)
        {
            javafx.scene.text.Font f = new Label().getFont();
            systemFontName = f.getFamily();
            systemFontSize = (float)f.getSize();
        }
    }

    /**
     * Default SWT fonts.
     */
    private static Map<FontKey, FontData[]> createDefaultFonts()
    {
        Map<FontKey, FontData[]> fonts = new EnumMap<>(FontKey.class);

        // Windows uses Consolas 10, Linux uses Monospace 9, and other platforms take the JFace
        // text font's data; the same rule repeats for the next two monospace keys.
        fonts.put(FontKey.EDITOR_FONT,
                Platform.isWindows() ? new FontData[]{new FontData("Consolas", 10, SWT.NONE)} :
                Platform.isLinux() ? new FontData[]{new FontData("Monospace", 9, SWT.NONE)} :

                JFaceResources.getFont(JFaceResources.TEXT_FONT).getFontData()
        );

        fonts.put(FontKey.INLINE_HELP_EXAMPLE_CODE_FONT,
                Platform.isWindows() ? new FontData[]{new FontData("Consolas", 10, SWT.NONE)} :
                Platform.isLinux() ? new FontData[]{new FontData("Monospace", 9, SWT.NONE)} :

                JFaceResources.getFont(JFaceResources.TEXT_FONT).getFontData()
        );

        fonts.put(FontKey.EXPLAIN_RENDERING_FONT,
                Platform.isWindows() ? new FontData[]{new FontData("Consolas", 10, SWT.NONE)} :
                Platform.isLinux() ? new FontData[]{new FontData("Monospace", 9, SWT.NONE)} :
                JFaceResources.getFont(JFaceResources.TEXT_FONT).getFontData()
        );

        // The remaining keys reuse the name of the first FontData of the display's system font and
        // pick a size per platform in the order Windows, Linux, other; here that is 9, 11 and 13
        // in bold.
        fonts.put(
                FontKey.DIALOG_TITLE_MAIN_FONT,
                new FontData[]{
                        new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(),
                                     Platform.isWindows() ? 9 : Platform.isLinux() ? 11 : 13,
                                     SWT.BOLD)
                }
        );

        fonts.put(
                FontKey.DIALOG_TITLE_DESCRIPTION_FONT,
                new FontData[]{
                        new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(),
                                     Platform.isWindows() ? 8 : Platform.isLinux() ? 9 : 11,
                                     SWT.NONE)
                }
        );

        fonts.put(
                FontKey.DIALOG_ERROR_MESSAGE_FONT,
                new FontData[]{
                        new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(),
                                     Platform.isWindows() ? 8 : Platform.isLinux() ? 9 : 11,
                                     SWT.NONE)
                }
        );

        fonts.put(
                FontKey.RADIO_BUTTON_MAIN_FONT,
                new FontData[]{
                        new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(),
                                     Platform.isWindows() ? 9 : Platform.isLinux() ? 11 : 13,
                                     SWT.NONE)
                }
        );

        fonts.put(
                FontKey.RADIO_BUTTON_DESCRIPTION_FONT,
                new FontData[]{
                        new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(),
                                     Platform.isWindows() ? 8 : Platform.isLinux() ? 9 : 11,
                                     SWT.NONE)
                }
        );

        fonts.put(
                FontKey.RADIO_BUTTON_LINK_FONT,
                new FontData[]{
                        new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(),
                                     Platform.isWindows() ? 8 : Platform.isLinux() ? 9 : 11,
                                     SWT.NONE)
                }
        );

        // Italic, sized 8 on Windows, 10 on Linux and 12 elsewhere.
        fonts.put(
                FontKey.RESTART_REQUIRED_LABEL_FONT,
                new FontData[]{
                        new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(),
                                     Platform.isWindows() ? 8 : Platform.isLinux() ? 10 : 12,
                                     SWT.ITALIC)
                }
        );

        fonts.put(
                FontKey.DISMISSIBLE_DIALOG_TITLE_FONT,
                new FontData[]{
                        new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(),
                                     Platform.isWindows() ? 9 : Platform.isLinux() ? 10 : 13,
                                     SWT.BOLD)
                }
        );

        fonts.put(
                FontKey.DISMISSIBLE_DIALOG_SWITCHER_FONT,
                new FontData[]{
                        new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(),
                                     Platform.isWindows() ? 8 : Platform.isLinux() ? 8 : 11,
                                     SWT.NONE)
                }
        );

        fonts.put(
                FontKey.DISMISSIBLE_DIALOG_MAIN_FONT,
                new FontData[]{
                        new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(),
                                     Platform.isWindows() ? 9 : Platform.isLinux() ? 10 : 13,
                                     SWT.NONE)
                }
        );

        fonts.put(
                FontKey.SPECIAL_INFO_MESSAGE_FONT,
                new FontData[]{
                        new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(),
                                     Platform.isWindows() ? 8 : Platform.isLinux() ? 9 : 11,
                                     SWT.ITALIC)
                }
        );

        return fonts;
    }

    private static Map<FontKey, Map<Object, FontRegistry>> createRegistries()
    {
        Map<FontKey, Map<Object, FontRegistry>> registries = new EnumMap<>(FontKey.class);
        for (FontKey key : FontKey.values())
            registries.put(key, new HashMap<>());
        return registries;
    }

    public static void setFont(FontKey key, FontData fontData)
    {
        // The override is stored first so that registries created later pick it up as well.
        overrideFonts.put(key, new FontData[]{fontData});
        // createRegistries gives every FontKey a map, so this return is not reached for any
        // FontKey; only registries cached under this key are updated.
        if (!fontRegistries.containsKey(key))
            return;

        for (FontRegistry fr : fontRegistries.get(key).values())
            fr.put(key.name(), new FontData[]{fontData});
    }

    public static org.eclipse.swt.graphics.Font getFont(FontKey key, Display display)
    {
        FontRegistry fontRegistry;

        // Lookup goes through this key's own map, so a registry cached under another key for the
        // same display is not reused.
        Map<Object, FontRegistry> registries = fontRegistries.get(key);
        if (registries.containsKey(display))
        {
            fontRegistry = registries.get(display);
        }
        else
        {
            fontRegistry = new FontRegistry(display);
            // Defaults are skipped for overridden keys and overrides are added afterwards, so each
            // key's name is put once; an EDITOR_FONT set by loadEditorFont takes the place of the
            // Consolas or Monospace default.
            for (Map.Entry<FontKey, FontData[]> entry : defaultFonts.entrySet())
            {
                FontKey keyX = entry.getKey();
                if (overrideFonts.containsKey(keyX))
                    continue;
                FontData[] fd = entry.getValue();
                fontRegistry.put(keyX.name(), fd);
            }

            for (Map.Entry<FontKey, FontData[]> entry : overrideFonts.entrySet())
            {
                FontKey keyX = entry.getKey();
                FontData[] fd = entry.getValue();
                fontRegistry.put(keyX.name(), fd);
            }
            registries.put(display, fontRegistry);
        }

        // Registry entries are named by key.name(), which matches the puts above and in setFont.
        return fontRegistry.get(key.name());
    }

    public static void loadEditorFont()
    {
        String fontName = AppProperties.getInstance().getEditorFontName();
        int fontStyle  = AppProperties.getInstance().getEditorFontStyle();
        int fontHeight = AppProperties.getInstance().getEditorFontHeight();

        // The override applies only when the stored name is non-blank, with null counted as empty,
        // and style and height are non-negative. A height of 0 passes, a name made of spaces does
        // not, and in the failing cases the platform default stays.
        if (!Strings.nullToEmpty(fontName).trim().isEmpty() && fontStyle >= 0 && fontHeight >= 0)
            setFont(FontKey.EDITOR_FONT, new FontData(fontName, fontHeight, fontStyle));
    }
}
