/*
 * Builds one toggle tool item inside its own flat ToolBar added to the given parent, so each item
 * takes a separate layout cell. The bar gets a font slightly smaller than the parent's and, unless
 * on Linux with a dark theme, the theme's text and background colours; the item gets a transparent
 * image and a listener that runs the given action.
 */
package t3.f.scheduling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.Platform;
import app.utils.gui.ImageCache;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public final class ToolItems {
    public static ToolItem createItem(Composite parent, String text, boolean addSeparator, Runnable runnable) {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT);

        toolBar.setLayoutData(
                LayoutDataBuilder.newBuilder()
                .withAlignment(SWT.FILL, SWT.FILL)
                .withIndent(0, 0)
                .build());
        toolBar.setLayout(
                LayoutBuilder.newBuilder()
                .withSpacing(1, 0)
                .withColumns(2)
                .withMargins(0, 0)
                .build());

        // The tool bar uses a slightly smaller font than its parent
        final FontData[] fontData = parent.getFont().getFontData();
        // Only the first FontData entry is used, made 3 points smaller on macOS and 1 elsewhere,
        // e.g. 12 becomes 9 or 11.
        if (fontData.length > 0) {
            Font defaultThemeFont;

            int fontSize = fontData[0].getHeight();
            if (Platform.isMac()) {
                fontSize -= 3;
            } else {
                fontSize -= 1;
            }

            defaultThemeFont = new Font(
                    Display.getDefault(), fontData[0].getName(), fontSize, SWT.NONE);
            // A new font is made on each call, so each is disposed along with the parent.
            parent.addDisposeListener(e -> defaultThemeFont.dispose());
            toolBar.setFont(defaultThemeFont);
        }

        if (!Platform.isLinux() || !ThemeManager.instance.isDarkTheme()) {
            toolBar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
            toolBar.setBackground(Theme.getColor("tertiary-background", Display.getCurrent().getSystemColor(SWT.COLOR_WHITE)));
        }

        // SWT.CHECK makes the item stay pressed or released on each click.
        ToolItem toolItem = new ToolItem(toolBar, SWT.CHECK);
        toolItem.setText(text);
        toolItem.setImage(ImageCache.getImage("/t3/tasks/transparent28x1.png"));
        toolItem.addSelectionListener(new RunnableSelectionAdapter(runnable));

        // When requested, a one-pixel separator follows the item in the same bar.
        if (addSeparator) {
            final ToolItem rightSep = new ToolItem(toolBar, SWT.SEPARATOR);
            rightSep.setWidth(1);
        }

        return toolItem;
    }
}
