/*
 * Version 1 reply to an execute request; it reads the started run's execution id from the reply
 * map under the key executionId.
 */
package t3.utils.online.runningTasks;

import java.util.Map;

public class ExecuteTaskResponse extends ExecuteTaskResponseBase {

	final ExecuteTasksRequestFactory factory;

	public ExecuteTaskResponse(ExecuteTasksRequestFactory factory, Map map) {
		super(map);
		this.factory = factory;
	}

	@Override
	public int getRequestVersion() {
		return 1;
	}

	@Override
	public String getExecutionId() {
		return getValue("executionId");
	}

}
