/*
 * Registers a JavaScript function in the page; each call builds the slide setup script, which
 * stays empty once isLicenseCurrent holds, and passes it to the tab's runOnLoad.
 */
package t3.eldanex.whatsnew;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

class ExecuteOnLoadFunction extends BrowserFunction {
    final WhatsNewTab page;

    ExecuteOnLoadFunction(WhatsNewTab page, Browser browser, String name) {
        super(browser, name);
        this.page = page;
    }

    @Override
    public Object function(Object[] arguments) {
        StringBuilder oobeSlides = new StringBuilder();
        if (!page.isLicenseCurrent()) {
            page.appendOobeSlides(oobeSlides);
        }
        page.runOnLoad(oobeSlides.toString());
        return null;
    }
}
