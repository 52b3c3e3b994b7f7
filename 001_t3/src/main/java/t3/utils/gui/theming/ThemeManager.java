/*
 * Keeps the selected theme kind and, on loadTheme, turns it into a set of resource paths, loads
 * the theme JSON into Theme.instance and applies it through ThemeEngine to a Display. The path
 * getters and CSS readers depend on those paths, which stay null until loadTheme has run. Only
 * setTheme and detectSystemTheme are synchronized.
 */
package t3.utils.gui.theming;

import com.google.common.io.Resources;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

public class ThemeManager {

    private ThemeOption themeKind;
    private String themeJsonPath;
    private String quickstartCssPath;
    private String tutorialCssPath;
    private String webpagesCssPath;
    private String typeIconPath;
    private String spinnerPath;
    private String notificationIconPath;

    public static ThemeManager instance = new ThemeManager();

    public ThemeManager() {
    }

    /**
     * Null becomes system_theme, which loadTheme later resolves to dark or native.
     */
    public synchronized void setTheme(ThemeOption kind) {
        if (kind != null) {
            this.themeKind = kind;
        } else {
            this.themeKind = ThemeOption.system_theme;
        }
    }

    public synchronized ThemeOption detectSystemTheme(){
        return Display.isSystemDarkTheme() ? ThemeOption.dark_theme : ThemeOption.native_theme;
    }

    public void loadTheme(Display dis) {
        // Clearing and binding the theme happen before the try block, so applyTheme still runs on
        // a cleared theme if loading fails.
        Theme.clear();
        ThemeEngine.setTheme(Theme.instance);
        try {
            // The detected kind overwrites themeKind, so later loads reuse it instead of detecting
            // again until setTheme is called.
            if (this.themeKind == null || this.themeKind == ThemeOption.system_theme) {
                this.themeKind = detectSystemTheme();
            }
            switch (this.themeKind) {
                case dark_theme:
                    themeJsonPath = "t3/utils/gui/dark-theme.json";
                    quickstartCssPath = "/t3/eldanex/quickstart/styles/dark-theme.css";
                    tutorialCssPath = "/t3/eldanex/3ttutorial/styles/dark-theme.css";
                    webpagesCssPath = "/t3/eldanex/webpages/styles/dark-theme.css";
                    typeIconPath = "/t3/utils/type-icon-sets/dark/";
                    spinnerPath = "/t3/utils/gifs/spinners/dark/";
                    notificationIconPath = "/t3/utils/notification-panel-icon-sets/dark/";
                    break;
                case native_theme:
                // Any kind other than dark_theme falls through to the native paths.
                default:
                    themeJsonPath = "t3/utils/gui/native-theme.json";
                    quickstartCssPath = "/t3/eldanex/quickstart/styles/native-theme.css";
                    tutorialCssPath = "/t3/eldanex/3ttutorial/styles/native-theme.css";
                    webpagesCssPath = "/t3/eldanex/webpages/styles/native-theme.css";
                    typeIconPath = "/t3/utils/type-icon-sets/light/";
                    spinnerPath = "/t3/utils/gifs/spinners/light/";
                    notificationIconPath = "/t3/utils/notification-panel-icon-sets/light/";
                    break;
            }

            Logger.info("Loading theme file at '" + themeJsonPath + "'.");

            // Only IOException from reading is caught and logged; Guava's getResource reports a
            // missing resource with IllegalArgumentException, which propagates.
            Theme.instance.load(Resources.toString(Resources.getResource(themeJsonPath),
                    StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error(e, "Could not load theme resource.");
        }
        ThemeEngine.applyTheme(dis);
    }

    public boolean isDarkTheme() {
        // Reads darkness from the loaded Theme, but reports false while no kind has been set.
        return themeKind != null && Theme.isDark();
    }

    public boolean isCustomTheme() {
        // After setTheme(null) and before loadTheme, themeKind is system_theme, so this returns
        // true even if the system later resolves to native.
        return themeKind != null && themeKind != ThemeOption.native_theme;
    }

    public String getTypeIconPath() {
        return typeIconPath;
    }

    public String getQuickstartCss() throws IOException {
        // These paths begin with '/', so Class.getResourceAsStream resolves them from the
        // classpath root, unlike themeJsonPath, which Guava's getResource takes without a leading
        // slash.
        return IOUtils.toString(this.getClass().getResourceAsStream(quickstartCssPath), StandardCharsets.UTF_8);
    }

    public String getTutorialCss() throws IOException {
        return IOUtils.toString(this.getClass().getResourceAsStream(tutorialCssPath), StandardCharsets.UTF_8);
    }

    public String getWebpagesCss() throws IOException {
        return IOUtils.toString(this.getClass().getResourceAsStream(webpagesCssPath), StandardCharsets.UTF_8);
    }

    public String getSpinnerPath(){
        return spinnerPath;
    }

    public String getNotificationIconPath(){
        return  notificationIconPath;
    }

    public int getDecorationOffset(){
        // 32 under a dark theme, 0 otherwise.
        int offset = 0;
        if(isDarkTheme()){
            offset = 32;
        }
        return offset;
    }
}
