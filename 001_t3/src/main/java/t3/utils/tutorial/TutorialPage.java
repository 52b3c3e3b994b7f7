/*
 * Hosts a JavaScript-enabled SWT browser that shows a bundled HTML tutorial, with the theme's CSS
 * put in place of its {{STYLING}} placeholder. The title, subtitle, steps and origin from the
 * builder become escaped JavaScript calls through the append methods. runScript evaluates script
 * on the UI thread once the loaded page contains executeOnLoad();. Navigation away from the page
 * goes through TutorialLocationListener: web links are launched externally, and tutorial links
 * reach handleLocation, which fires the listener's callbacks.
 */
package t3.utils.tutorial;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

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
import t3.utils.gui.theming.ThemeManager;
import t3.utils.gui.theming.Theme;
import t3.utils.TextUtils;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.SwtHelper;

public class TutorialPage extends Composite {

    /**
     * Under a custom theme this stays hidden from construction until runScript has evaluated a
     * script.
     */
    private final Browser browser;
    private final TutorialListener listener;
    private final String title;
    private final String subtitle;
    private final List<TutorialStep> steps;
    private final String origin;

    /**
     * The returned builder collects the optional parts, and its build() constructs the widget.
     */
    public static TutorialPageBuilder create(final Composite parent,
                                             final TutorialListener listener,
                                             final String title) {
        return new TutorialPageBuilder(parent, listener, title);
    }

    TutorialPage(final TutorialPageBuilder builder) {
        super(builder.parent, SWT.NONE);
        this.listener = builder.listener;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.steps = builder.steps;
        this.origin = builder.origin;

        this.setLayout(LayoutBuilder.create().build());
        this.setBackground(Theme.getColor("quickstart-background", this.getDisplay().getSystemColor(SWT.COLOR_WHITE)));
        // If the native browser can't be created, the half-built composite is disposed before
        // rethrowing, so the parent is not left holding an empty child.
        try {
            this.browser = new Browser(this, SWT.NONE);
        } catch (SWTError e) {
            Logger.error(e, "Failed to initialize the Browser");
            this.dispose();
            throw e;
        }
        // runScript makes it visible again after the first successful evaluation.
        if (ThemeManager.instance.isCustomTheme()) {
            this.browser.setVisible(false);
        }
        this.browser.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        this.browser.setJavascriptEnabled(true);
        this.browser.addMenuDetectListener(e -> e.doit = false); // disable context (right-click) menu
        // Constructed for its effect with this page, the browser and the name executeOnLoad; the
        // instance is not kept.
        new TutorialBrowserFunction(this, this.browser, "executeOnLoad");
        this.browser.addLocationListener(new TutorialLocationListener(this));

        // Loading comes last so that the menu, function and location listener are in place before
        // any content arrives.
        this.loadTutorialHtml();
    }

    /**
     * Reads the bundled index.html as UTF-8 and replaces each {{STYLING}} with the theme's
     * tutorial CSS. The result is set as the browser text only if the browser still exists; any
     * failure is logged and the page stays empty.
     */
    private void loadTutorialHtml() {
        try {
            @SuppressWarnings({"java:S109"})
            String tutorial =
                    IOUtils.toString(TutorialPage.class.getResourceAsStream("/t3/eldanex/3ttutorial/index.html"),
                                     StandardCharsets.UTF_8).replace("{{STYLING}}",
                                                                     ThemeManager.instance.getTutorialCss());
            if (!SwtHelper.isWidgetNullOrDisposed(this.browser)) {
                this.browser.setText(tutorial);
            }
        } catch (Exception e) {
            Logger.error(e, "Unable to initialize tutorial page.");
        }
    }

    /**
     * Opens the link with the system's associated program, such as the default web browser; errors
     * are logged, not thrown back into the location listener.
     */
    final void openLink(final String link) {
        try {
            Program.launch(link);
        } catch (Exception e) {
            Logger.error(e, "Failed to open a link from the tutorial page.");
        }
    }

    private void logBrowserError(final Throwable e) {
        Logger.error(e, "interaction with the browser component has failed.");
    }

    /**
     * Returns at once if the page or its display is disposed; otherwise it queues the work with
     * asyncExec so it runs on the UI thread.
     */
    final void runScript(final String script) {
        if (this.isDisposed()) {
            return;
        }

        final Display display = this.getDisplay();
        if (display.isDisposed()) {
            return;
        }

        display.asyncExec(() -> {
            try {
                // Checked again inside the task because the browser may have been disposed between
                // queuing and running.
                if (SwtHelper.isWidgetNullOrDisposed(this.browser)) {
                    return;
                }
                // Evaluates only once the browser text contains executeOnLoad();, which the
                // tutorial HTML must include; before that, the script is dropped.
                if (StringUtils.isNotEmpty(this.browser.getText()) && this.browser.getText().contains("executeOnLoad();")) {
                    this.browser.evaluate(script);
                    if (ThemeManager.instance.isCustomTheme()) {
                        this.browser.setVisible(true);
                    }
                }
            } catch (final Throwable e) {
                this.logBrowserError(e);
            }
        });
    }

    /**
     * Each append method adds one JavaScript call with its text escaped and wrapped in single
     * quotes; a title Intro yields updateTitle('Intro');.
     */
    final void appendOrigin(final StringBuilder builder) {
        builder.append("setTutorialOrigin('" + TextUtils.escapeJavaScript(this.origin) + "');");
    }

    final void appendTitle(final StringBuilder builder) {
        builder.append("updateTitle('" + TextUtils.escapeJavaScript(this.title) + "');");
    }

    final void appendSubtitle(final StringBuilder builder) {
        builder.append("updateSubtitle('" + TextUtils.escapeJavaScript(this.subtitle) + "');");
    }

    /**
     * Two steps (A, a) and (B, b) give updateSteps([{title:'A', text:'a'},{title:'B', text:'b'}]);
     * with no steps, the result is updateSteps([]);.
     */
    final void appendSteps(final StringBuilder builder) {
        @SuppressWarnings({"StringBufferReplaceableByString", "java:S1317"})
        final StringBuilder stepsBuilder = new StringBuilder("updateSteps([");

        final Function<TutorialStep, String> mapper = step ->
                "{title:'" + TextUtils.escapeJavaScript(step.getTitle()) + "', text:'"
                        + TextUtils.escapeJavaScript(step.getDescription()) + "'}";

        stepsBuilder.append(this.steps.stream().map(mapper).collect(Collectors.joining(",")));
        stepsBuilder.append("]);");
        builder.append(stepsBuilder.toString());
    }

    private void appendButtonText(final StringBuilder builder) {
        builder.append("updateButtonText('" + "Get started" + "');");
    }

    /**
     * Reads the listener's current setting, giving updateCheckbox(true); or
     * updateCheckbox(false);.
     */
    final void appendCheckbox(final StringBuilder builder) {
        builder.append(this.checkboxScript(this.listener.isDontShowAgain()));
    }

    private String checkboxScript(final boolean value) {
        return "updateCheckbox(" + value + ");";
    }

    private void notifyGetStarted() {
        this.listener.onGetStarted();
    }

    /**
     * The suffix getstarted fires onGetStarted. Any other suffix is read as id?key=value, and the
     * text after the last = becomes a boolean, so checked=true gives true and any other value
     * gives false. Only the id dont-show-again is acted on: the listener receives the value, and
     * the application properties are saved so the choice persists.
     */
    final void handleLocation(final String suffix) {
        if ("getstarted".equals(suffix)) {
            this.notifyGetStarted();
        } else {
            String[] split = suffix.split("\\?");
            String targetId = split[0];
            String stateDeclaration = split[1];
            boolean checked = Boolean.parseBoolean(stateDeclaration.substring(stateDeclaration.lastIndexOf("=") + 1));
            if ("dont-show-again".equals(targetId)) {
                this.listener.onDontShowAgainChanged(checked);
                AppProperties.getInstance().save();
            }
        }
    }

    /**
     * Passes focus on to the browser when it exists and reports true whether or not focus was
     * actually taken.
     */
    @Override
    public boolean setFocus() {
        super.setFocus();
        if (!SwtHelper.isWidgetNullOrDisposed(this.browser)) {
            this.browser.setFocus();
        }
        return true;
    }

    /**
     * Steps are built here because the TutorialStep constructor is package-private.
     */
    public static TutorialStep newStep(final String title, final String description) {
        return new TutorialStep(title, description);
    }

}
