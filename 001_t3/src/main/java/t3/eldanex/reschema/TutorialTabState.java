/*
 * Persistent state for the tutorial tab, version 1, stored under the key that TutorialTab exposes.
 * Restoring it builds a new TutorialTab from the "parent" entry of the given parameters; the state
 * holds no data of its own.
 */
package t3.eldanex.reschema;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class TutorialTabState extends State {

    public TutorialTabState() {
    }

    public TutorialTabState(Map map) {
        super(map);
    }

    public TutorialTab createTab(StateParams params) {
        return new TutorialTab(this, params);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return TutorialTab.getSubordinateStateKey();
    }

    @Override
    public ArchiveImportPage createAction(StateParams params) {
        return createTab(params);
    }
}
