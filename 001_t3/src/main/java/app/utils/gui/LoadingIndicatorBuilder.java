/*
 * Builder for an AnimatedGifWidget. create makes the widget, withResource and withSize configure
 * it, and build starts the animation. buildSized instead loads a spinner GIF chosen by size, theme
 * and platform, sets a square size and returns without starting the animation.
 */
package app.utils.gui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.Platform;
import t3.utils.gui.theming.ThemeManager;

public class LoadingIndicatorBuilder {

    private AnimatedGifWidget indicator;

    private LoadingIndicatorBuilder(Composite parent, int style) {
        indicator = new AnimatedGifWidget(parent, style);
    }

    public static LoadingIndicatorBuilder create(Composite parent, int style) {
        return new LoadingIndicatorBuilder(parent, style);
    }

    public LoadingIndicatorBuilder withResource(String resourcePath) {
        // Class.getResourceAsStream resolves a path without a leading "/" relative to this class's
        // package.
        indicator.load(getClass().getResourceAsStream(resourcePath));
        return this;
    }

    public LoadingIndicatorBuilder withSize(int x, int y) {
        indicator.setSize(x, y);
        return this;
    }

    public AnimatedGifWidget build() {
        indicator.startAnimation();
        return indicator;
    }

    public AnimatedGifWidget buildSized(LoadingIndicatorSize size) {
        String loadingImageName = "loading_" + size.getSizeString();
        // The name becomes "loading_" plus the size string, with "_win", "_mac" or "_ubuntu" added
        // only under the default theme, and then ".gif". The theme's spinner path is prefixed to
        // it.
        if (!ThemeManager.instance.isCustomTheme()) {
            if (Platform.isWindows()) {
                loadingImageName += "_win";
            } else if (Platform.isMac()) {
                loadingImageName += "_mac";
            } else if (Platform.isLinux()) {
                loadingImageName += "_ubuntu";
            }
        }
        loadingImageName += ".gif";
        String imagePath = ThemeManager.instance.getSpinnerPath() + loadingImageName;
        indicator.load(getClass().getResourceAsStream(imagePath));
        indicator.setSize(size.size, size.size);
        return indicator;
    }

}
