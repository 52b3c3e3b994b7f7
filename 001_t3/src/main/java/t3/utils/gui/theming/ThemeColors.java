package t3.utils.gui.theming;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Theme colors used by several panels.
 */
public class ThemeColors {

    private ThemeColors() {
    }

    /** The background of content panels: the theme's secondary background, else the list background. */
    public static Color getPanelBackground() {
        // Same lookup and fallback as the notification background, so panels and notifications
        // match.
        return Theme.getColor("secondary-background", Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    }
}
