package t3.utils.online.runningTasks;

import t3.utils.online.api.ApiRequest;

/**
 * Fixes the endpoint path for listing running tasks.
 */
public abstract class TaskListRequestBase extends ApiRequest {

	@Override
	public String getPath() {
		return "/runningTasks/getList";
	}
}
