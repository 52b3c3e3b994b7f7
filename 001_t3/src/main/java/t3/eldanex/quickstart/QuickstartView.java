package t3.eldanex.quickstart;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.common.license.DatedLicense;
import t3.common.license.DefaultLicense;
import t3.common.license.License;
import t3.common.lic.account.AccountLicense;
import t3.common.lic.noncommercial2.NonCommercialLicense;
import t3.common.lic.trial2.TrialLicense;
import eldanex.mongodb.app.AppController;
import t3.eldanex.actions.AppWindow;
import app.task.RecurringSchedule;
import app.task.Task;
import app.task.TaskManager;
import t3.f.scheduling.TasksTab;
import t3.utils.AppLicense;
import t3.utils.Feature2;
import t3.utils.Platform;
import t3.utils.TextUtils;
import t3.utils.appprops.AppProperties;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.RestrictionState;
import t3.utils.json.JsEscaper;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.gui.theming.ThemeOption;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.telemetry.ConnectionLogger;

public final class QuickstartView extends AbstractWelcomeTab {

    /**
     * Assigned once in the constructor; if creating it fails, the view is disposed and the error
     * rethrown, so no instance exists without a browser.
     */
    private final Browser browser;
    /**
     * The same text QuickstartViewDescriptor.getType returns.
     */
    private static final String welcomeTabTypeName = "WelcomeTabWeb";

    /**
     * Unlike the descriptor constructor, this factory also calls the inherited initialize() after
     * construction.
     */
    public static QuickstartView create(Composite parent) {
        QuickstartView quickstartPage = new QuickstartView(parent);
        quickstartPage.initialize();
        return quickstartPage;
    }

    private QuickstartView(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.create().build());
        // Fills the area around the browser, which stays hidden under a custom theme until the
        // first script has run; falls back to the system white.
        setBackground(Theme.getColor("quickstart-background", getDisplay().getSystemColor(SWT.COLOR_WHITE)));
        try { 
            // SWT throws SWTError when no native browser engine can be created. The half-built
            // composite is disposed before rethrowing so the parent does not keep an empty child.
            browser = new Browser(this, SWT.NONE);
        } catch (SWTError e) {
            Logger.error(e, "Failed to initialize the Browser");
            dispose();
            throw e;
        }
        // Hidden until the page has been scripted; shown again in executeScript().
        if (ThemeManager.instance.isCustomTheme()) {
            browser.setVisible(false);
        }
        browser.setLayoutData(LayoutDataBuilder.create().grab(true,true).build());
        // Every update reaches the page through evaluate, so JavaScript must be on.
        browser.setJavascriptEnabled(true);
        // Cancels each menu-detect event, so the browser's own context menu never opens.
        browser.addMenuDetectListener(e -> e.doit = false);
        // Given the name executeOnLoad, the same name executeScript looks for in the page text.
        // The object is not stored; its link to this view and browser comes from its constructor
        // arguments.
        new OnLoadFunction(this, browser, "executeOnLoad");
        // Handles links and three:// actions from the page.
        browser.addLocationListener(new QuickstartLocationListener(this));
        // The view is built with the main window, before its controller exists, so the listener
        // goes straight to the connection manager whose restriction state the controller hands out.
        runWhenReady(() -> {
            // Each change re-sends the recent-connection list through onConnectionChange.
            app.utils.connman.ConnectionManager.getInstance().getRestrictionState().addListener(this::onConnectionChange);
        });
        // Runs after the location listener is attached; setText navigates to about:blank, which
        // that listener leaves allowed.
        loadPage();
    }

    /**
     * Hands the URL to the operating system. Any exception is logged and swallowed, so a failing
     * launch does not escape the browser's location callback that calls this.
     */
    final void openExternalLink(String url) {
        try {
            Program.launch(url);
        } catch (Exception e) {
            Logger.error(e, "Failed to open a link from the quickstart page.");
        }
    }

    /**
     * The state value is not read; any change just rebuilds the list. The update is deferred to
     * the UI thread and skipped if this view has been disposed by then.
     */
    private void onConnectionChange(RestrictionState restrictionState) {
        SwtHelper.asyncExecIfAlive(this, () -> updateRecentConnections());
    }

    // Used by QuickstartViewDescriptor.createView().
    QuickstartView(QuickstartViewDescriptor descriptor, StateParams params) {
        // The parent composite comes from the params under the key "parent"; the descriptor itself
        // is not read.
        this((Composite) params.get("parent"));
    }

    /**
     * Resolved through the current window on each call, so a handler acts on whichever window is
     * current when it runs.
     */
    public AppController getApp() {
        return AppWindow.current().getController();
    }

    private void loadPage() {
        // Any failure reading or substituting is caught below and logged; the browser then has no
        // page text, and executeScript evaluates nothing because its text check fails.
        try (InputStream inputStream = QuickstartView.class.getResourceAsStream("/t3/eldanex/quickstart/index.html")) {
            String templateText = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            Map<String, String> valuesMap = new HashMap<>();
            valuesMap.put("STYLING", ThemeManager.instance.getQuickstartCss());
            valuesMap.put("OS_STYLING", this.readOsStyling());
            valuesMap.put("JQUERY", this.readJquery());
            // Placeholders use {{ and }}, so {{JQUERY}} in the template becomes the full script
            // text; names missing from the map are left as written.
            String result = StringSubstitutor.replace(templateText, valuesMap,"{{", "}}");
            if (!SwtHelper.isWidgetNullOrDisposed(browser)) {
                this.browser.setText(result);
            }
        } catch (Exception e) {
            Logger.error(e, "Unable to initialize quickstart page.");
        }
    }

    private String readJquery() throws IOException {
        try (InputStream jqueryStream = QuickstartView.class.getResourceAsStream("/t3/eldanex/quickstart/scripts/jquery.js")) {
            return IOUtils.toString(jqueryStream, StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns an empty string unless the dark theme is active; then the mac stylesheet on a Mac
     * and the default one elsewhere.
     */
    private String readOsStyling() throws IOException {
        String result = "";
        if(ThemeManager.instance.isDarkTheme())
        {
            String path = Platform.isMac() ? "/t3/eldanex/quickstart/styles/os-style-mac.css" : "/t3/eldanex/quickstart/styles/os-style-default.css";
            try (InputStream macOsStream = QuickstartView.class.getResourceAsStream(path)) {
                result = IOUtils.toString(macOsStream, StandardCharsets.UTF_8);
            }
        }
        return result;
    }


    // Runs the script once the page text contains 'executeOnLoad();'.
    final void executeScript(String updateScript) {
        // getDisplay() on a disposed widget throws, so this check must come first.
        if(isDisposed()) return;

        // check whether display is disposed
        Display display = getDisplay();
        if (display.isDisposed()) return;
        // Queued rather than run now, so the script runs after the current event, including a
        // browser callback, has returned.
        display.asyncExec(() -> {
            try {
                // even with the above we can still be disposed by this point.
                if (SwtHelper.isWidgetNullOrDisposed(browser)) return;

                // Page text holding executeOnLoad(); means the template was set; an empty or
                // failed load skips the script.
                if (StringUtils.isNotEmpty(browser.getText()) &&
                    browser.getText().contains("executeOnLoad();")) {
                    browser.evaluate(updateScript);
                    // First successful script under a custom theme reveals the browser hidden in
                    // the constructor.
                    if (ThemeManager.instance.isCustomTheme()) {
                        browser.setVisible(true);
                    }
                }
            } catch (Throwable e) {
                // Script or widget failures, including SWT exceptions from evaluate, go to a
                // dialog instead of escaping the UI event loop.
                handleBrowserError(e);
            }
        });
    }

    /**
     * Builds the connection-list call and sends it through executeScript.
     */
    private void updateRecentConnections() {
        final StringBuilder re = new StringBuilder();
        this.appendRecentConnections(re);
        this.executeScript(re.toString());
    }

    /**
     * Builds the tasks summary call and sends it through executeScript.
     */
    private void updateTasks() {
        final StringBuilder re = new StringBuilder();
        this.appendTasksText(re);
        this.executeScript(re.toString());
    }

    /**
     * Produces one call such as updateRecentConnection([{guid:'…', description:'…', color:
     * 'rgb(255,0,0)', date: '…'}]); an empty collection gives updateRecentConnection([]);.
     */
    final void appendRecentConnections(StringBuilder out) {
        final Collection<MongoConnectionInfo> c = getApp().getConnectionManager().getRecentConnections();
        final StringBuilder re = new StringBuilder();
        re.append("updateRecentConnection([");
        for (MongoConnectionInfo info : c) {
            String description = JsEscaper.INSTANCE.escape(info.describe());
            // blank for a connection never connected, as in the Connection Manager
            String date = info.getLastConnected() == null ? ""
                    : JsEscaper.INSTANCE.escape(t3.utils.time.TimeUtils.formatInstant(info.getLastConnected()));
            // escaped for JavaScript first, then for HTML
            description = StringEscapeUtils.escapeHtml4(description);
            date = StringEscapeUtils.escapeHtml4(date);
            // No default colour gives the literal 'default'; otherwise components go in as
            // rgb(r,g,b), for example rgb(0,128,255).
            final Color background = info.getColorStore().getDefault();
            final String backgroundColour;
            if (background == null) {
                backgroundColour = "default";
            } else {
                backgroundColour = "rgb(" + background.getRed() + "," + background.getGreen() + "," + background.getBlue() + ")";
            }

            // Each value sits in single quotes; the guid is a UUID string, so it needs no
            // escaping.
            String liString = String.format("{guid:'%s', description:'%s', color: '%s', date: '%s'},",
                    info.getId().toString(),
                    description, backgroundColour, date);
            re.append(liString);
        }
        // Each entry ends with a comma; only with at least one entry is the last character that
        // comma, so the check keeps the opening bracket intact.
        if(!c.isEmpty()) {
            // remove last comma
            re.setLength(re.length() - 1);
        }
        re.append("]);");
        out.append(re);
    }

    /**
     * Startup variant: the same five saved options, passed with onStartup true.
     */
    final void appendOptions(StringBuilder out) {
        String script = this.buildOptionsScript(
                AppProperties.getInstance().isQuickstartOnStartupEnabled(),
                AppProperties.getInstance().isShowWhatsNewPageOnUpdate(),
                AppProperties.getInstance().getTheme().getQuickstartString(),
                AppProperties.getInstance().isStartupWithConnectionManager(),
                AppProperties.getInstance().isSaveApplicationState(), true); 
        out.append(script);
    }

    /**
     * Produces, for example,
     * quickOptionsInit([{optionID:'quickstarttab',value:true},…,{optionID:'theme',value:"<theme>"},{optionID:'connectionmanager',value:false}],
     * true); The option IDs are the names handleQuickOptions accepts back from the page.
     */
    private String buildOptionsScript(boolean showStartUpQuickstart, boolean showPostUpgradeQuickstart, String theme, boolean showConnectionManagerOnStartup,
                                      boolean saveApplicationState, boolean onStartup){
        StringBuilder re = new StringBuilder("quickOptionsInit([");
        re.append("{optionID:'quickstarttab',value:").append(showStartUpQuickstart).append("},")
                .append("{optionID:'whatsnewtab',value:").append(showPostUpgradeQuickstart).append("},")
                .append("{optionID:'staterestoration',value:").append(saveApplicationState).append("},")
                .append("{optionID:'theme',value:").append("\"" + theme + "\"").append("},")
                .append("{optionID:'connectionmanager',value:").append(showConnectionManagerOnStartup).append("}");

        re.append("], ").append(onStartup).append(");");
        return re.toString();
    }

    /**
     * Same values as appendOptions, but sent to the page at once with onStartup false.
     */
    public void refreshOptions(){
        this.executeScript(this.buildOptionsScript(
                AppProperties.getInstance().isQuickstartOnStartupEnabled(),
                AppProperties.getInstance().isShowWhatsNewPageOnUpdate(),
                AppProperties.getInstance().getTheme().getQuickstartString(),
                AppProperties.getInstance().isStartupWithConnectionManager(),
                AppProperties.getInstance().isSaveApplicationState(), false));
    }

    final void appendEdition(StringBuilder out) {
        // The edition's toString() goes into a single-quoted JavaScript string.
        String script = "updateEdition('" + AppLicense.getLicenseState().getEdition().toString() + "');";
        out.append(script);
    }

    final void appendStartupFlag(StringBuilder out) {
       // Adds the call only while saving application state is enabled; otherwise nothing is
       // appended.
       if (AppProperties.getInstance().isSaveApplicationState()) {
           String script="showHideQuickstartOnStartup();";
           out.append(script);
       }
    }

    /**
     * Produces updateTasksText('<pluralized count> set, of which 2 are recurring.'); with one
     * recurring task the tail is "1 is recurring." and with none just ".".
     */
    final void appendTasksText(StringBuilder out) {
        List<Task> tasks = TaskManager.getInstance().getTasks();
        int allTasks = tasks.size();
        // A task whose schedule is null or another type is not counted as recurring.
        long recurringTasks = tasks.stream().filter(task -> task.getSchedule() instanceof RecurringSchedule).count();
        StringBuilder re = new StringBuilder();
        re.append("updateTasksText('");
        StringBuilder sb = new StringBuilder();
        sb.append(TextUtils.pluralize(allTasks, "task")).append(" set");
        if (recurringTasks == 0) {
            sb.append(".");
        } else if (recurringTasks == 1) {
            sb.append(", of which ").append(recurringTasks).append(" is recurring.");
        } else {
            sb.append(", of which ").append(recurringTasks).append(" are recurring.");
        }
        re.append(sb);
        re.append("');");
        out.append(re);
    }

    /**
     * Whole days from today to expiry: an expiry ten days ahead gives 10, today gives 0, and a
     * past expiry is negative.
     */
    private int remainingDays(DatedLicense license) {
        LocalDate expiry = license.getExpiryDate();
        return (int) (expiry.toEpochDay() - LocalDate.now().toEpochDay());
    }

    /**
     * First picks the remaining days by license kind, then a message. Trial and non-commercial
     * licenses use their own day counts, other dated licenses use remainingDays, and any other
     * kind leaves the count at 0 with a warning.
     */
    final void appendSubtitle(StringBuilder out){
        String msg = "";
        License license = AppLicense.getLicenseState();
        License defaultLicense = AppLicense.getDefaultLicense();
        int remainingDays = 0;
        boolean shortTerm = false;
        boolean trialLicense = license.isTrial();
        boolean non_commercial = license.isNonCommercial();
        if (trialLicense) {
            remainingDays = ((TrialLicense)license).getDaysRemaining();
        } else if (non_commercial) {
            if (license instanceof NonCommercialLicense) {
                remainingDays = ((NonCommercialLicense)license).getDaysRemaining();
            } else if (license instanceof DatedLicense) {
                remainingDays = remainingDays((DatedLicense)license);
            }
        } else if (license instanceof DatedLicense) {
            DatedLicense dl = (DatedLicense) license;
            shortTerm = dl.isShortTerm();
            remainingDays = remainingDays(dl);
        } else {
            Logger.warn("Cannot find license type to compute remaining days " + license.getName());
        }

        // A generated installation id takes precedence over every expiry message. With more than
        // 30 days left and no id, msg stays empty and the page gets updateSubtitle('').
        if (AppProperties.getInstance().isInstallationIdGenerated()) {
            msg = "Get started with the tool using our detailed <a href=\"https://product.example/knowledge-base/articles/getting-started/?utm_medium=quickstarttab&utm_campaign=inapp\">Knowledge Base.</a>";
        } else if (remainingDays <= 30){
            // Example: a trial with 12 days left over a DefaultLicense default reads "Your trial
            // is ending in 12 days…" plus the license link; over any other default it names the
            // edition the license will revert to.
            if (trialLicense) {
                if (defaultLicense instanceof DefaultLicense) {
                    msg = "Your trial is ending in " + remainingDays + " days. Keep the features you need, to work faster and smarter. " + Feature2.getLicenseLink.formatHtmlLink("Get a license.");
                } else {
                    msg = "Your Enterprise trial is ending in " + remainingDays + " days. Your installed license will revert to "
                            + defaultLicense.getEdition().toString() + " features after this point.";
                }
            } else if (non_commercial) {
                msg = "Your license will expire in " + remainingDays + " days. ";
            } else if (shortTerm) {
                Feature2 link;
                // An account default license links to the purchase URL; any other uses the
                // get-license link.
                if (defaultLicense instanceof AccountLicense)
                    link = Feature2.PurchaseUrl;
                else
                    link = Feature2.getLicenseLink;
                msg = "Your Project license expires in " + remainingDays + " days - " + link.formatHtmlLink("get a year of Studio 3T") + " to keep working faster.";
            } else {
                // Non trial commercial licenses' message
                String text = "Your license expires in " + remainingDays + " days. ";
                String linkText = "Renew your license";
                String oneLastThing = StringEscapeUtils.escapeHtml4(" and get a 20% discount.");
                // Checked in order: an account default license first, then enterprise, ultimate
                // and pro editions. Only the final fallback omits the discount sentence.
                if (defaultLicense instanceof AccountLicense) {
                    msg = text + Feature2.PurchaseUrl.formatHtmlLink(linkText) + oneLastThing;
                } else if (license.isEnterprise()){
                    msg = text + Feature2.enterpriseRenewQuickstart.formatHtmlLink(linkText) + oneLastThing;
                } else if (license.isUltimate()){
                    msg = text + Feature2.RenewUltimateUrl.formatHtmlLink(linkText) + oneLastThing;
                } else if (license.isPro()) {
                    msg = text + Feature2.proRenewQuickstart.formatHtmlLink(linkText) + oneLastThing;
                } else {
                    msg = text + Feature2.renewLicenseLink.formatHtmlLink(linkText);
                }
            }
        }

        // The message is placed between single quotes in the script; an empty msg clears the
        // subtitle with updateSubtitle('').
        String script = "updateSubtitle('" + msg + "');";
        out.append(script);
    }

    /**
     * Called from the queued script runner, so it runs on the UI thread. Answering yes turns off
     * the quickstart page property and saves it at once.
     */
    private void handleBrowserError(Throwable e) {
        Logger.error(e, "interaction with the browser component has failed.");
        if (MessageDialog.openQuestion(getShell(), "Quickstart Page Error", "An error has been encountered in attempting to display the Quickstart Page. If this error happens repeatedly, you may wish to disable the Quickstart Page by deselecting the 'Show 'Quickstart' page when Studio 3T starts' option in the 'Online' tab in Preferences.\n\nWould you like to disable the 'Show Quickstart' page when Studio 3T starts' option now?")) {
            AppProperties.getInstance().setQuickstartPageEnabled(false);
            AppProperties.getInstance().save();
        }
    }

    final void handleConnectAction(String target) {
        switch (target) {
            case "new":
                getApp().connectFromPicker();
                break;
            case "clear":
                getApp().getConnectionManager().clearRecentConnections();
                // Clearing must be followed by a fresh list, or the page would keep showing the
                // removed connections.
                this.updateRecentConnections();
                break;
            case "manager":
                getApp().showConnectDialog(true);
                break;
            default:
                try {
                    ConnectionLogger.INSTANCE.logOpenedConnectionFromQuickstartPage();
                    getApp().connectAsync(UUID.fromString(target), true);
                } catch (IllegalArgumentException e) {
                    Logger.error(e, "Failed to parse the connection target.");
                }
        }
    }

    final void handleQuickOptions(String action) {
        // An action like "quickstarttab?value=true" splits into option "quickstarttab" and
        // "value=true"; the value is the text after the last '='.
        String[] params = action.split("\\?");
        String option = params[0];
        if (option.equals("theme")) {
            String theme = params[1].substring(params[1].lastIndexOf("=") + 1);
            AppProperties.getInstance().setTheme(ThemeOption.fromQuickstartString(theme));
        } else {
            // parseBoolean returns true only for "true" in any letter case; any other value sets
            // the option to false.
            boolean value = Boolean.parseBoolean(params[1].substring(params[1].lastIndexOf("=") + 1));
            switch (option) {
                case "quickstarttab":
                    AppProperties.getInstance().setQuickstartOnStartupEnabled(value);
                    break;
                case "whatsnewtab":
                    AppProperties.getInstance().setShowWhatsNewPageOnUpdate(value);
                    break;
                case "connectionmanager":
                    AppProperties.getInstance().setStartupWithConnectionManager(value);
                    break;
                // Accepted and ignored; like an unknown option, it still leads to the save below.
                case "newiconset":
                    // Ignored.
                    break;
                case "staterestoration":
                    if(value) {
                        // The notice shows only when turning the option on, and before the
                        // property changes.
                        MessageDialog.openInformation(getShell(), "Please send feedback", "Session Restore is currently an experimental feature and may lead to some unexpected behavior. We welcome feedback and we look forward to hearing from you through the feedback toolbar button or via our support channels.");
                    }
                    AppProperties.getInstance().setSaveApplicationState(value);
                    break;
            }
        }
        // Every quick option, theme included, is saved straight after it is applied.
        AppProperties.getInstance().save();
    }

    final void handleTasksAction(String action) {
        // The tasks tab opens for every action; only "new" also opens a new task, while "manager"
        // and any other value leave just the tab.
        TasksTab tt = AppWindow.current().openTasksTab();
        switch (action) {
            case "new":
                tt.openNewTask();
                break;
            case "manager":
                break;
        }
    }

    @Override
    public void onShown() {
        // Each showing re-sends connections and tasks; options, edition and subtitle are not
        // re-sent here.
        this.updateRecentConnections();
        this.updateTasks();
    }

    @Override
    public boolean setFocus() {
        // Focus is passed on to the browser when it is alive, and the result is true either way.
        super.setFocus();
        if (!SwtHelper.isWidgetNullOrDisposed(browser)) {
            browser.setFocus();
        }
        return true;
    }

    public QuickstartViewDescriptor createDescriptor() {
        return new QuickstartViewDescriptor();
    }

    @Override
    public State getState() {
        // The state is a new descriptor with no values of its own, so a saved view records only
        // its type.
        return createDescriptor();
    }
}
