package t3.utils.gui.theming;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Applies the current {@link Theme} to widgets: to every existing control when a theme is applied, and
 * to each new widget through the display's skin events.
 */
public class ThemeEngine {

    /** Widget data key of the widget's {@link ThemeTarget}. */
    public static final String themeKey = "t3.theming.target";
    /** Widget data key of the extra state a theme property keeps beside a widget. */
    public static final String stateKey = "t3.theming.state";

    /**
     * Guarded by the class lock and read once per widget, so a single theming pass uses one theme.
     */
    private static Theme theme = Theme.instance;
    private static final ThemeProvider provider = new DefaultThemeProvider();
    private static Listener skinListener;

    private ThemeEngine() {
    }

    public static synchronized void setTheme(Theme newTheme) {
        theme = newTheme;
    }

    /** Themes all controls of the display now and every widget created later. */
    public static void applyTheme(Display display) {
        // Only one skin listener is ever added, on the first display given; later displays only
        // have their existing controls themed.
        if (skinListener == null) {
            // SWT sends Skin events for new widgets, so they are themed as they appear.
            skinListener = event -> themeWidget(event.widget);
            display.addListener(SWT.Skin, skinListener);
        }
        for (Shell shell : display.getShells()) {
            themeTree(shell);
        }
    }

    private static void themeTree(Control control) {
        themeWidget(control);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                themeTree(child);
            }
        }
    }

    /** Puts the properties of every matching theme rule on the widget's target and applies them. */
    public static void themeWidget(Widget widget) {
        // Widgets the provider gives no target are left untouched.
        Optional found = provider.findTheme(widget);
        if (!found.isPresent()) {
            return;
        }
        ThemeTarget target = (ThemeTarget) found.get();
        // The node chain goes up through every parent control so matchers can test ancestors;
        // ancestors carry no target.
        ThemeNode node = nodeOf(widget, target);
        Theme current;
        synchronized (ThemeEngine.class) {
            current = theme;
        }
        // Rules run in file order, so a later rule puts its value after an earlier one for the
        // same property.
        for (Theme.Rule rule : current.getRules()) {
            if (rule.matcher.matches(node)) {
                rule.properties.forEach(target::putProperty);
            }
        }
        // Applied in one go once every rule has been collected.
        target.flush();
    }

    private static ThemeNode nodeOf(Object widget, ThemeTarget target) {
        ThemeNode parent = null;
        if (widget instanceof Control && ((Control) widget).getParent() != null) {
            parent = nodeOf(((Control) widget).getParent(), null);
        }
        return new ThemeNode(widget, target, parent);
    }

    /** True when the control's parent passes its background on to its children. */
    public static boolean inheritsBackground(Widget widget) {
        if (!(widget instanceof Control) || widget.isDisposed()) {
            return false;
        }
        Composite parent = ((Control) widget).getParent();
        // Any mode other than INHERIT_NONE counts, INHERIT_DEFAULT included.
        return parent != null && parent.getBackgroundMode() != SWT.INHERIT_NONE;
    }

    /** Makes the widget take its parent's colors instead of theme colors of its own. */
    public static void useParentTheme(Widget widget) {
        // Replaces any target under themeKey: theme properties are ignored and flush copies the
        // parent's colors.
        widget.setData(themeKey, new ThemeTarget() {
            @Override
            public void putProperty(String property, Integer value) {
            }

            @Override
            public void removeProperty(String property) {
            }

            @Override
            public void flush() {
                Object parent = getParentWidget();
                // A widget that is not a Control has no parent widget here, so nothing is copied.
                if (parent instanceof Control && !((Control) parent).isDisposed() && !widget.isDisposed()) {
                    ((Control) widget).setBackground(((Control) parent).getBackground());
                    ((Control) widget).setForeground(((Control) parent).getForeground());
                }
            }

            @Override
            public Object getParentWidget() {
                return widget instanceof Control && !widget.isDisposed() ? ((Control) widget).getParent() : null;
            }
        });
    }
}
