/*
 * Base for execute replies that requires each version to expose an execution id as text.
 */
package t3.utils.online.runningTasks;

import java.util.Map;

import t3.utils.online.client.Response;

public abstract class ExecuteTaskResponseBase extends Response {

	public ExecuteTaskResponseBase(Map map) {
		super(map);
	}

	public abstract String getExecutionId();
}
