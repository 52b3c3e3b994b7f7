/*
 * The saved-state record for the basic welcome tab. It reports type WelcomeTabBasic at version 1,
 * and its createAction builds a BasicWelcomeTab from the supplied params.
 */
package t3.eldanex.quickstart;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * A concrete implementation of {@link State} that returns a {@link BasicWelcomeTab} derived from
 * {@link AbstractWelcomeTab}.
 */
public class BasicWelcomeTabDescriptor extends State {

    public BasicWelcomeTabDescriptor() {
    }

    public BasicWelcomeTabDescriptor(Map shared) {
        super(shared);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        // Must equal BasicWelcomeTab's TYPE_NAME, which is the key BasicWelcomeTab.create looks up
        // state under.
        return "WelcomeTabBasic";
    }

    public BasicWelcomeTab createTab(StateParams params) {
        return new BasicWelcomeTab(this, params);
    }

    @Override
    public ArchiveImportPage createAction(StateParams params) {
        return createTab(params);
    }
}
