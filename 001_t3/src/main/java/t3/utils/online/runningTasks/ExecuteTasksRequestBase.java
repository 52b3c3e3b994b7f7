/*
 * Fixes the endpoint path shared by every execute-running-tasks request version.
 */
package t3.utils.online.runningTasks;

import t3.utils.online.client.ClientRequest;

public abstract class ExecuteTasksRequestBase extends ClientRequest {

	@Override
	public String getPath() {
		return "/runningTasks/execute";
	}
}
