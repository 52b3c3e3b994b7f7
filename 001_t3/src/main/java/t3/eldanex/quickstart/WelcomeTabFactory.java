/*
 * Chooses which welcome tab to build: the quickstart view when it is enabled and has not failed
 * before, otherwise the basic tab.
 */
package t3.eldanex.quickstart;

import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.appprops.AppProperties;

public class WelcomeTabFactory {
    
    /**
     * Static and set only after a failure, so every later call in this process skips the
     * quickstart attempt.
     */
    private static boolean quickstartFailed = false;

    public static AbstractWelcomeTab create(Composite parent) {
        if (quickstartFailed || !AppProperties.getInstance().isWelcomePageEnabled()) {
            return BasicWelcomeTab.create(parent);
        }
        try {
            return QuickstartView.create(parent);
        } catch (Throwable t) {
            quickstartFailed = true;
            Logger.error(t, "Unable to create Quickstart tab.");
            return BasicWelcomeTab.create(parent);
        }
    }

}
