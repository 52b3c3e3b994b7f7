/*
 * Exposes a named JavaScript-callable function on a MarkupViewerDialog's browser. When page script
 * calls it, it schedules a UI-thread check that makes the browser visible once the loaded text
 * contains an executeOnLoad(); call. The script always receives null.
 */
package t3.utils.gui.dialogs;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.SwtHelper;

class BrowserLoadFunction extends BrowserFunction {
    final MarkupViewerDialog owner;

    BrowserLoadFunction(MarkupViewerDialog owner, Browser browser, String name) {
        super(browser, name);
        this.owner = owner;
    }

    public Object function(Object[] arguments) {
        Display display = Display.getDefault();
        if (display.isDisposed()) {
            Logger.error("Display is disposed. Cannot load page on browser.");
            return null;
        }

        // asyncExec lets the script call return at once. By the time the task runs, the browser
        // may be disposed, which the task checks for, and any Throwable is logged instead of
        // passed on.
        display.asyncExec(() -> {
            try {
                if (SwtHelper.isWidgetNullOrDisposed(this.owner.browser)) {
                    return;
                }

                if (StringUtils.isNotEmpty(this.owner.browser.getText()) && this.owner.browser.getText().contains("executeOnLoad();")) {
                    this.owner.browser.setVisible(true);
                }
            } catch (Throwable e) {
                Logger.error(e, "interaction with the browser component has failed.");
            }

        });
        return null;
    }
}
