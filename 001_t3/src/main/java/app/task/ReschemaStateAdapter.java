/*
 * Wraps a SchemaObject as a DefaultState whose type is reported as "Reschema".
 */
package app.task;

import t3.utils.state.DefaultState;

class ReschemaStateAdapter extends DefaultState {
	final SchemaObject reschemaTask;
	
	ReschemaStateAdapter(SchemaObject task) {
		reschemaTask = task;
	}
	
	@Override
	public String getType() {
		return "Reschema";
	}
}
