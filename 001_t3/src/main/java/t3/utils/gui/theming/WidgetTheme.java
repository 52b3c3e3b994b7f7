/*
 * Builds, from a widget's runtime class, the color properties a theme may set on an SWT widget and
 * passes them to PropertyThemeTarget. Each property converts between SWT Color and an int RGB
 * value through SwtHelper and does nothing for null or disposed widgets. Which properties exist
 * depends on both the class and the platform, and DefaultThemeProvider may drop some through
 * disableProperty right after construction.
 */
package t3.utils.gui.theming;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

import t3.utils.TriConsumer;
import t3.utils.Platform;
import t3.utils.widgets.SwtHelper;

/**
 * A default theme entry for any widget.
 * The available properties are computed from the widget class.
 */
class WidgetTheme extends PropertyThemeTarget {

    /**
     * Like makeProperty, but the getter and setter also receive a per-widget state object kept in
     * widget data under ThemeEngine.stateKey and created by supplier on first use.
     */
    private static ThemeProperty makeCachedProperty(
            String name,
            Supplier supplier,
            BiFunction getter,
            TriConsumer setter) {
        return ThemeProperty.create(
                name,
                o -> {
                    Widget widget = (Widget) o;
                    // A disposed widget reads as null, which SimpleThemeProperty turns into an
                    // empty Optional.
                    if (SwtHelper.isWidgetNullOrDisposed(widget)) {
                        return null;
                    }
                    return SwtHelper.rgbToInt(
                            SwtHelper.swtColorToRgb(
                                    (Color) getter.apply(
                                            widget,
                                            getOrCreateData(widget, supplier))));
                },
                (w, c) -> {
                    Widget widget = (Widget) w;
                    if (SwtHelper.isWidgetNullOrDisposed(widget)) {
                        // Writes to a null or disposed widget are dropped silently.
                        return;
                    }
                    setter.accept(
                            widget,
                            getOrCreateData(widget, supplier),
                            SwtHelper.rgbToSwtColor(SwtHelper.intToRgb((Integer) c))
                    );
                });
    }

    /**
     * Every cached property of a widget uses this one key, so they share one state object and only
     * the first caller's supplier is ever used.
     */
    private static Object getOrCreateData(Widget widget, Supplier supplier) {
        final String key = ThemeEngine.stateKey;
        Object data = widget.getData(key);
        if (data == null) {
            data = supplier.get();
            widget.setData(key, data);
        }
        return data;
    }

    /**
     * Builds a property whose getter and setter work on SWT Color directly, with the same int
     * conversion and disposed checks as makeCachedProperty.
     */
    private static ThemeProperty makeProperty(
            String name,
            Function getter,
            BiConsumer setter) {
        return ThemeProperty.create(
                name,
                o -> {
                    Widget widget = (Widget) o;
                    if (SwtHelper.isWidgetNullOrDisposed(widget)) {
                        return null;
                    }
                    return SwtHelper.rgbToInt(SwtHelper.swtColorToRgb(
                            (Color) getter.apply(widget)));
                },
                (w, c) -> {
                    Widget widget = (Widget) w;
                    if (SwtHelper.isWidgetNullOrDisposed(widget)) {
                        return;
                    }
                    // The incoming value is cast to Integer and passed through intToRgb and
                    // rgbToSwtColor before the setter gets it.
                    setter.accept(widget, SwtHelper.rgbToSwtColor(SwtHelper.intToRgb((Integer) c)));
                });
    }

    /**
     * Combos get foreground and background only on Windows and TabFolders only off macOS; e.g. a
     * Combo on Linux matches none of the branches and gets an empty list.
     */
    private static List buildProperties(Class widgetClass) {
        final List list = new ArrayList<>();
        if (Control.class.isAssignableFrom(widgetClass)
                && (!Combo.class.isAssignableFrom(widgetClass) || Platform.isWindows())
                && (!TabFolder.class.isAssignableFrom(widgetClass) || !Platform.isMac())) {
            list.add(makeProperty(
                    "foreground",
                    w -> ((Control) w).getForeground(),
                    (w, c) -> ((Control) w).setForeground((Color) c)));
            list.add(makeProperty(
                    "background",
                    w -> ((Control) w).getBackground(),
                    (w, c) -> ((Control) w).setBackground((Color) c)));
        }

        // CTabFolder overrides:
        if (CTabFolder.class.isAssignableFrom(widgetClass)) {
            // Names are the keys disableProperty goes by, so their spelling matters: the selection
            // background key is hyphenated while the selection foreground key is camel case.
            list.add(makeProperty(
                    "selectionForeground",
                    w -> ((CTabFolder) w).getSelectionForeground(),
                    (w, c) -> ((CTabFolder) w).setSelectionForeground((Color) c)));
            list.add(makeProperty(
                    "selection-background",
                    w -> ((CTabFolder) w).getSelectionBackground(),
                    (w, c) -> ((CTabFolder) w).setSelectionBackground((Color) c)));
        }

        // Table overrides:
        if (Table.class.isAssignableFrom(widgetClass)) {
            list.add(makeProperty(
                    "headerForeground",
                    w -> ((Table) w).getHeaderForeground(),
                    (w, c) -> ((Table) w).setHeaderForeground((Color) c)));
            list.add(makeProperty(
                    "headerBackground",
                    w -> ((Table) w).getHeaderBackground(),
                    (w, c) -> ((Table) w).setHeaderBackground((Color) c)));
        }

        // Tree overrides:
        if (Tree.class.isAssignableFrom(widgetClass)) {
            list.add(makeProperty(
                    "headerForeground",
                    w -> ((Tree) w).getHeaderForeground(),
                    (w, c) -> ((Tree) w).setHeaderForeground((Color) c)));
            list.add(makeProperty(
                    "headerBackground",
                    w -> ((Tree) w).getHeaderBackground(),
                    (w, c) -> ((Tree) w).setHeaderBackground((Color) c)));
        }

        // StyledText overrides:
        if (StyledText.class.isAssignableFrom(widgetClass)) {
            list.add(makeProperty(
                    "selectionForeground",
                    w -> ((StyledText) w).getSelectionForeground(),
                    (w, c) -> ((StyledText) w).setSelectionForeground((Color) c)));
            list.add(makeProperty(
                    "selection-background",
                    w -> ((StyledText) w).getSelectionBackground(),
                    (w, c) -> ((StyledText) w).setSelectionBackground((Color) c)));
        }

        // Link overrides:
        if (Link.class.isAssignableFrom(widgetClass)) {
            // Links also get foreground and background from the first branch, since every Link is
            // a Control.
            list.add(makeProperty(
                    "linkForeground",
                    w -> ((Link) w).getLinkForeground(),
                    (w, c) -> ((Link) w).setLinkForeground((Color) c)));
        }
        return list;
    }

    public WidgetTheme(Widget widget) {
        // Properties come from the runtime class, so a subclass gets every branch its SWT base
        // types match, e.g. a Table subclass gets the two header properties.
        super(widget, buildProperties(((Object) widget).getClass()));
    }

    @Override
    public Object getParentWidget() {
        // widgetRef is weak, so the widget may already be gone; a collected widget, a non-Control
        // or a disposed control all give null.
        Object direct = widgetRef.get();
        if (direct instanceof Control) {
            Control control = (Control) direct;
            if (!SwtHelper.isWidgetNullOrDisposed(control)) {
                return control.getParent();
            }
        }
        return null;
    }

    public void disableProperty(String name) {
        // Removes the named property from the inherited properties collection;
        // DefaultThemeProvider calls this right after construction, before caching the theme on
        // the widget.
        properties.remove(name);
    }
}
