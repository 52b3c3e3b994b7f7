package t3.eldanex.reschema;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Called by the tutorial page once it has loaded: fills in the origin, title, subtitle, steps,
 * button text and the state of the "don't show again" box.
 */
class TutorialLoadFunction extends BrowserFunction {
    final TutorialTab tab;

    TutorialLoadFunction(TutorialTab tab, Browser browser, String name) {
        super(browser, name);
        this.tab = tab;
    }

    @Override
    public Object function(Object[] arguments) {
        // All parts go into one script, in the order they are appended, and run together.
        StringBuilder script = new StringBuilder();
        tab.appendOrigin(script);
        tab.appendTitle(script);
        tab.appendSubtitle(script);
        tab.appendSteps(script);
        tab.appendGetStartedButton(script);
        tab.appendCheckbox(script);
        tab.runScriptOnLoad(script.toString());
        // The page gets null back; the work is done by the script.
        return null;
    }
}
