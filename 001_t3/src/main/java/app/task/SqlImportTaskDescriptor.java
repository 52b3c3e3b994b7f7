/*
 * Wraps a SqlImportTask as a DefaultState with a fixed SqlImportTask type tag.
 */
package app.task;

import t3.utils.state.DefaultState;

class SqlImportTaskDescriptor extends DefaultState {
	final SqlImportTask task;
	SqlImportTaskDescriptor(SqlImportTask task) {
		this.task = task;
	}
	@Override public String getType() { return "SqlImportTask"; }
}
