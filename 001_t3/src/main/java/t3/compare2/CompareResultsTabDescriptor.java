/*
 * Saved-state descriptor of type "CompareResultsTab", version 1 by default, that can be rebuilt
 * from a map; restoring it yields a new EditorFactoryBase, since createAction simply delegates to
 * createTab.
 */
package t3.compare2;

import java.util.Map;

/**
 * A descriptor to save the state of a {@link AppWindow}
 * 
 * @see {@link t3.utils.state.State}
 */
public class CompareResultsTabDescriptor extends t3.utils.state.State {
	
	public CompareResultsTabDescriptor() {
	}
	
	public CompareResultsTabDescriptor(Map map) {
		super(map);
	}
	
	@Override
	public int defaultVersion() {
		return 1;
	}
	
	@Override
	public String getType() {
		return "CompareResultsTab";
	}
	
	public EditorFactoryBase createTab(t3.utils.state.StateParams params) {
		return new EditorFactoryBase(this, params);
	}
	
	@Override
	public t3.utils.state.ArchiveImportPage createAction(t3.utils.state.StateParams params) {
		return createTab(params);
	}
}
