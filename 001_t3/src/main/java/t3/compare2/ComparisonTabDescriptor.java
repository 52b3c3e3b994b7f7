/*
 * Saved-state descriptor of type "ComparisonTab", version 1 by default, belonging to the
 * compare-and-sync feature. It can be rebuilt from a map, and createAction restores it as a new
 * ComparisonTab built from this descriptor and the given params.
 */
package t3.compare2;

import java.util.Map;

/**
 * A descriptor to save the state of a {@link ComparisonTab}
 * 
 * @see {@link t3.utils.state.State}
 */
public class ComparisonTabDescriptor extends t3.utils.state.State {
	
	public ComparisonTabDescriptor() {
	}
	
	
	public ComparisonTabDescriptor(Map map) {
		super(map);
	}
	
	
	@Override
	public int defaultVersion() {
		return 1;
	}
	
	@Override
	public String getType() {
		return "ComparisonTab";
	}
	
	@Override
	public t3.utils.Feature getView() {
		return t3.utils.Feature.COMPARE_AND_SYNC;
	}
	
	public ComparisonTab createComparison(t3.utils.state.StateParams params) {
		return new ComparisonTab(this, params);
	}
	
	@Override
	public t3.utils.state.ArchiveImportPage createAction(t3.utils.state.StateParams params) {
		return createComparison(params);
	}
	
}
