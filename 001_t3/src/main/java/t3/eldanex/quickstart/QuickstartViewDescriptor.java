/*
 * Saved-state record for the quickstart view, typed WelcomeTabWeb at version 1. createView and
 * createAction rebuild a QuickstartView from StateParams that supply its parent composite.
 */
package t3.eldanex.quickstart;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class QuickstartViewDescriptor extends State {

	public QuickstartViewDescriptor() {}

	public QuickstartViewDescriptor(Map<String, Object> map) {
		super(map);
	}

    public QuickstartView createView(StateParams params) {
        return new QuickstartView(this, params);
    }
    
	@Override
	public int defaultVersion() {
		return 1;
	}
    
    @Override
    public String getType() {
        return "WelcomeTabWeb";
    }
    
    @Override
    public ArchiveImportPage createAction(StateParams params) {
        return createView(params);
    }

}
