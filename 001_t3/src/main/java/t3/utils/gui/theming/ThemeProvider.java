/*
 * Looks up the theme target for an item, empty when none applies.
 */
package t3.utils.gui.theming;

import java.util.Optional;

public interface ThemeProvider {
    Optional findTheme(Object item);
}
