/*
 * Shows a themed news page in an embedded browser tab, kept as one shared instance. The
 * constructor builds the HTML from bundled resources by filling {{NAME}} placeholders and
 * registers a script callback and a link filter before loading it. When the page calls back,
 * runOnLoad runs the slide script on the UI thread, reveals the browser under custom themes and
 * records the current version as the highest shown, which is the value isLicenseCurrent compares
 * against. Disposing the tab closes the browser and clears the shared instance.
 */
package t3.eldanex.whatsnew;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.AppLicense;
import t3.utils.Feature2;
import t3.utils.appprops.AppProperties;
import t3.utils.connman.version.Connection2;
import app.utils.gui.ClosableTabs;
import app.utils.gui.ImageCache;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.al.tabs.ComposablePanel;
import t3.utils.al.tabs.DockManager;
import t3.utils.swt.dock.DockItem;

public class WhatsNewTab extends ComposablePanel implements ClosableTabs {
    private final Browser browser;

    /**
     * Set by getInstance or by the factory constructor and cleared by the dispose listener, so a
     * disposed tab is not handed out again.
     */
    private static WhatsNewTab instance;

    /**
     * Creates and initializes the tab only when none exists; later calls ignore the parent and
     * return the existing tab. An SWTError from browser creation reaches the caller.
     */
    public static WhatsNewTab getInstance(Composite parent) throws SWTError {
        if (instance == null) {
            instance = new WhatsNewTab(parent);
            instance.initialize();
        }
        return instance;
    }

    @SuppressWarnings("unused")
    WhatsNewTab(WhatsNewTabFactory factory, StateParams params) {
        this((Composite) params.get("parent"));
        instance = this;
    }

    /**
     * Returns the {@link DockItem} of the current page.
     *
     * @return the item, or null if no {@link WhatsNewTab} is open
     */
    public static DockItem getPageItem() {
        if (instance == null)
            return null;
        return DockManager.findTabFor(instance);
    }

    private WhatsNewTab(Composite parent) throws SWTError {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.create().build());
        // System white is passed as the fallback for when the theme gives no quickstart-background
        // color.
        setBackground(Theme.getColor("quickstart-background", getDisplay().getSystemColor(SWT.COLOR_WHITE)));

        try {
            browser = new Browser(this, SWT.NONE);
        } catch (SWTError e) {
            // The partly built composite is disposed so no empty tab remains, then the error goes
            // on to the caller.
            Logger.error(e, "Failed to initialize the Browser for What's New Page");
            dispose();
            throw e;
        }

        // hidden until the page has loaded, see runOnLoad
        if (ThemeManager.instance.isCustomTheme()) {
            browser.setVisible(false);
        }
        browser.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        // JavaScript must stay on for the page scripts and for the executeOnLoad callback.
        browser.setJavascriptEnabled(true);

        // Clearing the instance lets the next getInstance call build a fresh tab.
        addDisposeListener(e -> {
            browser.close();
            instance = null;
        });

        // Suppresses the browser's own context menu.
        browser.addMenuDetectListener(e -> e.doit = false);
        // The callback is registered before the HTML is set, so the page can call executeOnLoad as
        // soon as it loads.
        new ExecuteOnLoadFunction(this, browser, "executeOnLoad");
        browser.addLocationListener(new LocationListener(this));
        loadPageHtml();
    }

    // true once a What's New page of version 2020.1.0 or later, or of this version, has been shown
    final boolean isLicenseCurrent() {
        Connection2 highestShown = AppProperties.getInstance().getWhatsNewHighestVersionShown();
        // With no record yet, the version counts as not current and the slides are included.
        if (highestShown == null) {
            return false;
        }
        return highestShown.isAtLeast(2020, 1, 0) || highestShown.isAtLeast(AppLicense.getConnectionInfo());
    }

    private void loadPageHtml() {
        // Any failure, including an unreadable resource, is logged and leaves the browser without
        // page text.
        try (InputStream in = WhatsNewTab.class.getResourceAsStream("/t3/eldanex/whatsnew/index.html")) {
            // Decided once here, so the slide styles and the slide script are either both included
            // or both left out.
            boolean shouldInitOOBE = !isLicenseCurrent();
            String html = IOUtils.toString(in, StandardCharsets.UTF_8);
            Map<String, String> map = new HashMap<>();
            map.put("STYLING", loadStyles());
            map.put("JQUERY", loadJquery());
            map.put("OOBE_STYLING", loadOobeStyles(shouldInitOOBE));
            map.put("OOBE", loadOobeScript(shouldInitOOBE));
            map.put("ONLINE_CONTENT_URL", Feature2.whatsNewFeed.getUrl());
            map.put("OFFLINE_CONTENT_FROM_JAVA", loadOfflineContent());
            // Placeholders use double braces. A template line {{JQUERY}} becomes the full
            // jquery.js text, and with the slides off {{OOBE}} and {{OOBE_STYLING}} become empty.
            String templatedHtml = StringSubstitutor.replace(html, map, "{{", "}}");
            // Skips setting the text if the browser is already gone.
            if (!SwtHelper.isWidgetNullOrDisposed(browser)) {
                browser.setText(templatedHtml);
            }
        } catch (Exception e) {
            Logger.error(e, "Unable to initialize What's new page.");
        }
    }

    private String loadOfflineContent() throws IOException {
        try (InputStream in = WhatsNewTab.class.getResourceAsStream("/t3/eldanex/whatsnew/whatsnewOfflineContent.xml")) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    private String loadJquery() throws IOException {
        try (InputStream in = WhatsNewTab.class.getResourceAsStream("/t3/eldanex/quickstart/scripts/jquery.js")) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    private String loadStyles() throws IOException {
        String stylesPath = "/t3/eldanex/whatsnew/styles/native-theme.css";
        // A dark theme swaps the stylesheet; every other theme uses the native one.
        if (ThemeManager.instance.isDarkTheme()) {
            stylesPath = "/t3/eldanex/whatsnew/styles/dark-theme.css";
        }
        try (InputStream in = WhatsNewTab.class.getResourceAsStream(stylesPath)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    final void appendOobeSlides(StringBuilder stringBuilder) {
        // Slide images are inlined as base64 PNG data URIs in the slide objects.
        String quickstartImage = "data:image/png;base64, " + ImageCache.toBase64("/t3/eldanex/oobeslider/images/Quickstart@2x.png");
        String whatsNewImage = "data:image/png;base64, " + ImageCache.toBase64("/t3/eldanex/oobeslider/images/WhatsNew@2x.png");
        // Produces one script call of the form oobeInit([{title, image, text}, {title, image,
        // text}]); with two slides and appends it to the caller's builder, and runOnLoad later
        // evaluates it.
        StringBuilder oobeSlides = new StringBuilder(" oobeInit([");
        oobeSlides.append("{title:\"Introducing the What's New tab\", image:\"").append(whatsNewImage)
                .append("\" , text:\"Keep updated with the latest news and developments from Acme Workbench. " +
                        "See new features, information about releases, " +
                        "and more. You can always access the What\u2019s New tab at any time from the Help menu.\"},");
        oobeSlides.append("{title:\"The Welcome tab is now Quickstart\", image: \"").append(quickstartImage)
                .append("\" , text:\"Quickstart is your go-to place for all the features you use daily" +
                        " like Tasks, Recent Connections, and more, in a clear overview for easy access.\"}");
        oobeSlides.append("]);");
        stringBuilder.append(oobeSlides);
    }

    private String loadOobeScript(boolean shouldInitOOBE) throws IOException {
        // An empty string leaves the slide script placeholder blank when no slides are wanted.
        if (!shouldInitOOBE) {
            return "";
        }

        try (InputStream in = WhatsNewTab.class.getResourceAsStream("/t3/eldanex/oobeslider/scripts/oobeslider.js")) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    private String loadOobeStyles(boolean shouldInitOOBE) throws IOException {
        // An empty string leaves the slide style placeholder blank when no slides are wanted.
        if (!shouldInitOOBE) {
            return "";
        }

        try (InputStream oobeStylesIn = WhatsNewTab.class.getResourceAsStream("/t3/eldanex/oobeslider/styles/oobeslider.css")) {
            String oobeTheme = "/t3/eldanex/oobeslider/styles/native-theme.css";
            if (ThemeManager.instance.isDarkTheme()) {
                oobeTheme = "/t3/eldanex/oobeslider/styles/dark-theme.css";
            }
            try (InputStream themeStylesIn = WhatsNewTab.class.getResourceAsStream(oobeTheme)) {
                // Layout styles come first and theme colors after, so under the CSS cascade the
                // colors win on equal selectors.
                String lAndFStyles = IOUtils.toString(oobeStylesIn, StandardCharsets.UTF_8),
                        colorsStyles = IOUtils.toString(themeStylesIn, StandardCharsets.UTF_8);
                return lAndFStyles + colorsStyles;
            }
        }
    }

    final void runOnLoad(String method) {
        // Returns quietly when the tab or its display is gone, since asyncExec needs a live
        // display.
        if (isDisposed())
            return;

        Display display = getDisplay();
        if (display.isDisposed())
            return;

        // The work is queued to the UI thread and runs later, so the browser is checked again
        // inside.
        display.asyncExec(() -> {
            try {
                if (SwtHelper.isWidgetNullOrDisposed(browser))
                    return;
                // Acts only when the loaded text contains the executeOnLoad(); call, meaning the
                // templated page is present. An empty script string still goes to evaluate.
                if (StringUtils.isNotEmpty(browser.getText()) && browser.getText().contains("executeOnLoad();")) {
                    browser.evaluate(method);
                    // Reveals the browser that the constructor hid under custom themes.
                    if (ThemeManager.instance.isCustomTheme()) {
                        browser.setVisible(true);
                    }

                    // The current version is saved at once as the highest shown, so the next
                    // isLicenseCurrent check compares against it.
                    AppProperties.getInstance().setWhatsNewHighestVersionShown(AppLicense.getConnectionInfo());
                    AppProperties.getInstance().save();
                }
            } catch (Throwable e) {
                handleBrowserError(e);
            }
        });
    }

    private void handleBrowserError(Throwable e) {
        Logger.error(e, "interaction with the browser component has failed.");
        // On yes, the show-on-update preference is switched off and saved; on no, only the log
        // entry remains.
        if (MessageDialog.openQuestion(getShell(), "What's new Page Error",
                "An error has been encountered in attempting to display the What's new Page. If this error happens repeatedly, you may wish to disable the Show What's new tab by deselecting the 'Show What's new tab after updating Acme Workbench' option in the 'Online' tab in Preferences.\n\n" +
                        "Would you like to disable the 'Show What's new tab after updating Acme Workbench' option now?"))
        {
            AppProperties.getInstance().setShowWhatsNewPageOnUpdate(false);
            AppProperties.getInstance().save();
        }
    }

    @Override
    public boolean setFocus() {
        // Focus passes on to the browser when it is still alive, and the method reports true
        // either way.
        super.setFocus();
        if (!SwtHelper.isWidgetNullOrDisposed(browser)) {
            browser.setFocus();
        }
        return true;
    }

    @Override
    public CTabFolder getTabFolder() {
        return null;
    }

    public WhatsNewTabFactory createFactory() {
        return new WhatsNewTabFactory();
    }

    @Override
    public State getState() {
        // Each call returns a new factory built with no properties.
        return createFactory();
    }

    private static final String TYPE_NAME = "WhatsNewTab";
}
