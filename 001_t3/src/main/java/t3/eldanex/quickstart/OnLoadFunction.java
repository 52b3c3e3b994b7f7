package t3.eldanex.quickstart;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * The page's executeOnLoad() callback: once the page has loaded, it gets the recent connections,
 * the options, the edition, the startup flag, the task summary and the license subtitle in one
 * script.
 */
class OnLoadFunction extends BrowserFunction {
    final QuickstartView view;

    /**
     * name must match the function the page calls, executeOnLoad per the class comment.
     */
    OnLoadFunction(QuickstartView view, Browser browser, String name) {
        super(browser, name);
        this.view = view;
    }

    @Override
    public Object function(Object[] arguments) {
        StringBuilder script = new StringBuilder();
        view.appendRecentConnections(script);
        view.appendOptions(script);
        view.appendEdition(script);
        view.appendStartupFlag(script);
        view.appendTasksText(script);
        view.appendSubtitle(script);
        // One executeScript call applies every part in the order appended; arguments from the page
        // are ignored.
        view.executeScript(script.toString());
        // The JavaScript caller receives no value.
        return null;
    }
}
