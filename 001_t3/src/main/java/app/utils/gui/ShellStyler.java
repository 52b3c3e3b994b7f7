package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.theming.Theme;

/**
 * Gives a page the theme's background, passed on to the children added later.
 */
public final class ShellStyler {

    private static final ShellStyler INSTANCE = new ShellStyler();

    private ShellStyler() {
    }

    public static ShellStyler getInstance() {
        return INSTANCE;
    }

    public void apply(Composite composite) {
        // The current background is the fallback when the theme has no such color.
        composite.setBackground(Theme.getColor("primary-background", composite.getBackground()));
        // INHERIT_FORCE makes children, including ones added later, draw on this background.
        composite.setBackgroundMode(SWT.INHERIT_FORCE);
    }
}
