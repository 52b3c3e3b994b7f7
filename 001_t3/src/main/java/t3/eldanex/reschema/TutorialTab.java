/*
 * Embeds a browser that shows a bundled HTML tutorial, themed by putting the current tutorial CSS
 * into the page, and drives it with JavaScript built by the append methods. The constructor
 * creates the browser, hides it under a custom theme, blocks its context menu, and registers the
 * load hook and the location listener before the page loads. runScriptOnLoad evaluates a script
 * once the page text has its executeOnLoad() hook, then shows the browser again. Link clicks come
 * back through TutorialLocationListener into openExternalLink or handleTutorialLink.
 */
package t3.eldanex.reschema;

import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.appprops.AppProperties;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Reschema tutorial tab used to display instructions on how to use Reschema.
 */
public class TutorialTab extends Composite implements ArchiveImportPage {

    private final Browser browser;

    private static final String stateKey = "ReschemaTutorialTabWeb";

    @Override
    public boolean setFocus() {
        // Focus passes on to the embedded browser while it is alive; the method returns true in
        // every case.
        super.setFocus();
        if(!SwtHelper.isWidgetNullOrDisposed(browser))
           browser.setFocus();
        return true;
    }

    /**
     * Reuses a tutorial tab restored for this parent when there is one; otherwise it builds a new
     * one and runs initialize on it.
     */
    public static TutorialTab getOrCreate(Composite parent) {
        StateParams params = new StateParams("parent", parent);
        TutorialTab tab = ArchiveImportPage.restore(TutorialTab.class, params);
        if (tab == null) {
            tab = new TutorialTab(parent);
            tab.initialize();
        }
        return tab;
    }

    private TutorialTab(Composite parent) {
        super(parent, SWT.NONE);
        this.setLayout(LayoutBuilder.create().build());
        setBackground(Theme.getColor("quickstart-background", getDisplay().getSystemColor(SWT.COLOR_WHITE)));
    	try {
            browser = new Browser(this, SWT.NONE);
        } catch (SWTError errorLevel) {
            // Without a working browser the half-built composite is disposed before the error is
            // rethrown, so no empty tab stays in the parent.
            Logger.error(errorLevel, "Failed to initialize the Browser");
            dispose();
            throw errorLevel;
        }

        // A custom theme only takes effect once the page has loaded, so the browser stays hidden
        // until runScriptOnLoad shows it.
        if(ThemeManager.instance.isCustomTheme()) {
            // Hide the browser until the page has loaded the custom theme
            browser.setVisible(false);
        }

        browser.setLayoutData(LayoutDataBuilder.create().fill(true, true).build());
        browser.setJavascriptEnabled(true);

        // don't show default browser menu
        browser.addMenuDetectListener(e -> {
            e.doit = false;
        });

        // Registers the load hook under the name executeOnLoad, the same name runScriptOnLoad
        // looks for in the page text.
        new TutorialLoadFunction(this, browser, "executeOnLoad");

        browser.addLocationListener(new TutorialLocationListener(this));

        runWhenReady(this::loadTutorialPage);
    }

    /**
     * Restore path used by TutorialTabState; the parent composite comes from the "parent" entry of
     * the parameters and the state object is not read.
     */
    TutorialTab(TutorialTabState aTutorialTabState, StateParams params) {
        this((Composite)params.get("parent"));
    }

    /**
     * Reads the bundled index.html as UTF-8 and replaces its {{STYLING}} placeholder with the
     * theme's tutorial CSS before giving it to the browser; any failure is only logged.
     */
    private void loadTutorialPage() {
        try {
            String content = IOUtils.toString(
                    TutorialTab.class.getResourceAsStream("/t3/eldanex/3ttutorial/index.html"),
                    StandardCharsets.UTF_8);
            String theme = ThemeManager.instance.getTutorialCss();
            content = content.replace("{{STYLING}}", theme);
            if (!SwtHelper.isWidgetNullOrDisposed(browser)) {
                browser.setText(content);
            }
        } catch (Exception e) {
            Logger.error(e, "Unable to initialize tutorial page.");
        }
    }

    /**
     * Opens a web link with the program the operating system registers for it; failures are
     * logged, not raised.
     */
    final void openExternalLink(String location) {
        try {
            Program.launch(location);
        } catch (Exception e) {
            Logger.error(e, "Failed to open a link from the tutorial page.");
        }
    }

    private void logBrowserError(Throwable errorLevel) {
        Logger.error(errorLevel, "interaction with the browser component has failed.");
    }

    /**
     * Evaluates a script in the browser on the UI thread once the tutorial page is ready, and does
     * nothing if the tab or its display is already disposed.
     */
    final void runScriptOnLoad(final String script) {
        if (isDisposed()) {
            return;
        }

        final Display display = getDisplay();
        if (display.isDisposed()) {
            return;
        }
        // asyncExec queues the work for later, so the browser can be disposed before it runs and
        // is checked again inside.
        display.asyncExec(() -> {
            try {
                if (SwtHelper.isWidgetNullOrDisposed(browser)) {
                    return;
                }
                if (StringUtils.isNotEmpty(browser.getText())
                        && browser.getText().contains("executeOnLoad();")) {
                    // only evaluate once the page contains its load hook
                    browser.evaluate(script);
                    // Shows the browser the constructor hid, now that the themed page has run its
                    // script.
                    if(ThemeManager.instance.isCustomTheme()) {
                        browser.setVisible(true);
                    }
                }
            } catch (Throwable errorLevel) {
                logBrowserError(errorLevel);
            }
        });
    }

    /**
     * Each append method adds one JavaScript call to the builder, and the result can then go to
     * runScriptOnLoad.
     */
    final void appendOrigin(StringBuilder sb) {
        sb.append("setTutorialOrigin('" + "reschema" + "');");
    }

    final void appendTitle(StringBuilder sb) {
        // Apostrophes in the texts are written as &#39; because the texts sit inside single-quoted
        // JavaScript strings.
        sb.append("updateTitle('" + "Update your collection&#39;s schema" + "');");
    }

    final void appendSubtitle(StringBuilder sb) {
        sb.append("updateSubtitle('" + "Move existing collections or views to a new schema in just a few steps." + "');");
    }

    final void appendSteps(StringBuilder sb) {
        // Builds one updateSteps call whose array holds six objects, each with a title and an HTML
        // text; every object but the last is followed by a comma.
        StringBuilder newStepsEntry = new StringBuilder("updateSteps([");

        newStepsEntry
                .append("{title:'Add a Reschema unit:', text:'Each Reschema unit corresponds to a source collection whose schema you&#39;ll modify. Add as many units as you need. The easiest way is to drag and drop collections from the Connection Tree.'},")
                .append("{title:'Select a scan method:', text:'Choose Quick to scan the first 200 documents, Full to scan the entire collection, or Custom for granular control.'},")
                .append("{title:'Configure the source collection:', text:'Need documents from other collections? " +
                        "<a href=\"https://docs.example/knowledge-base/articles/mongodb-schema/?utm_source="+
                        "reschema"+"&utm_medium=tutorial&utm_campaign=inapp\">Merge them with your chosen source " +
                        "collection</a> until you have all the raw source data you need.'},")
                .append("{title:'Add a target collection:', text:'The target collection is where you&#39;ll apply " +
                        "the new schema to. Choose an existing collection or create a new one directly from the toolbar.'},")
                .append("{title:'Configure the new schema:', text:'This is where the transformation happens. Select the fields to be included in the new schema. Add or remove fields, move them up or down, embed fields, flatten objects and arrays, change field types, or extract fields to a new collection. " +
                        "<a href=\"https://docs.example/knowledge-base/articles/mongodb-schema/?utm_source="+
                        "reschema"+"&utm_medium=tutorial&utm_campaign=inapp\">Repeat as needed.</a> Changes should appear " +
                        "in the Preview tab below as you go.'},")
                .append("{title:'Execute Reschema:', text:'Once ready, click on Execute in the toolbar. " +
                        "Your target collection should be created or updated with the new schema.'}");

        newStepsEntry.append("]);");
        sb.append(newStepsEntry.toString());
    }

    final void appendGetStartedButton(StringBuilder sb) {
        sb.append("updateButtonText('" + "Get started" + "');");
    }

    final void appendCheckbox(StringBuilder sb) {
        // Passes the saved Reschema instructions setting, so the page's checkbox matches it, for
        // example updateCheckbox(true);.
        sb.append(checkboxScript(AppProperties.getInstance().isReschemaInstructions()));
    }

    private String checkboxScript(boolean enabled) {
        return "updateCheckbox(" + enabled + ");";
    }

    private void openOverviewTab() {
        // The editor is expected two levels up; any other grandparent only produces a warning.
        final Composite tab = this.getParent().getParent();
        if (tab instanceof ReschemaEditor) {
            ((ReschemaEditor) tab).selectOverviewTab();
        } else {
            Logger.warn("Unexpected parent tab. Cannot open overview sub tab");
        }
    }

    /**
     * "getstarted" opens the overview tab; any other link is split at "?" into a query name and
     * the value after the last "=". For example "dont-show-again?enabled=false" gives enabled
     * false, which is stored and saved; any value but a case-insensitive true counts as false, and
     * other query names are ignored.
     */
    final void handleTutorialLink(String location) {
        if ("getstarted".equals(location)) {
            openOverviewTab();
        } else {
            String[] parts = location.split("\\?");
            String query = parts[0];
            boolean enabled = Boolean.parseBoolean(parts[1].substring(parts[1].lastIndexOf("=") + 1));
            if ("dont-show-again".equals(query)) {
                AppProperties.getInstance().setReschemaInstructions(enabled);
                AppProperties.getInstance().save();
            }
        }
    }

    public static String getSubordinateStateKey() {
        return stateKey;
    }

    public TutorialTabState createState() {
        return new TutorialTabState();
    }

    /**
     * Each call returns a new, empty TutorialTabState; nothing of the tab's current content is
     * saved.
     */
    @Override
    public State getState() {
        return createState();
    }
}
