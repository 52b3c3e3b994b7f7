/*
 * Saved-state record for the news tab: its type is "WhatsNewTab" at version 1, and restoring it
 * through createAction builds the tab from the given params, which also makes that tab the shared
 * instance.
 */
package t3.eldanex.whatsnew;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class WhatsNewTabFactory extends State {
    public WhatsNewTabFactory() {
    }

    public WhatsNewTabFactory(Map properties) {
        super(properties);
    }

    public WhatsNewTab createTab(StateParams params) {
        return new WhatsNewTab(this, params);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "WhatsNewTab";
    }

    @Override
    public ArchiveImportPage createAction(StateParams params) {
        return createTab(params);
    }
}
