/*
 * State wrapper holding a DataMaskingTask and reporting the type name "DataMaskingTask".
 */
package app.task;

import t3.utils.state.DefaultState;

class DataMaskingTaskSerializer extends DefaultState {
	final DataMaskingTask task;

	DataMaskingTaskSerializer(DataMaskingTask task) {
		this.task = task;
	}

	@Override
	public String getType() {
		return "DataMaskingTask";
	}

}
