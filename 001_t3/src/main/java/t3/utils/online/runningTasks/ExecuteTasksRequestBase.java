package t3.utils.online.runningTasks;

import t3.utils.online.api.ApiRequest;

/**
 * Fixes the endpoint path shared by every execute request version.
 */
public abstract class ExecuteTasksRequestBase extends ApiRequest {

	@Override
	public String getPath() {
		return "/runningTasks/execute";
	}
}
