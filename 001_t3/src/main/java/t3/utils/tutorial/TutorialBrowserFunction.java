package t3.utils.tutorial;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Called by the tutorial page once it has loaded: fills the page with the tutorial's origin, title,
 * subtitle, steps and the state of its "don't show again" box.
 */
class TutorialBrowserFunction extends BrowserFunction {
    final TutorialPage page;

    TutorialBrowserFunction(TutorialPage page, Browser browser, String name) {
        super(browser, name);
        this.page = page;
    }

    @Override
    public Object function(Object[] arguments) {
        // The parts are appended in page order and run as one script, so the page is filled in a
        // single call.
        StringBuilder script = new StringBuilder();
        page.appendOrigin(script);
        page.appendTitle(script);
        page.appendSubtitle(script);
        page.appendSteps(script);
        page.appendCheckbox(script);
        page.runScript(script.toString());
        // The page's script gets null back; no value is returned to it.
        return null;
    }
}
