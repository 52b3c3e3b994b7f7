package t3.utils.online.runningTasks;

import t3.utils.online.api.ApiRequest;

/**
 * Fixes the endpoint path for task detail lookups.
 */
public abstract class TaskDetailsRequestBase extends ApiRequest {

	@Override
	public String getPath() {
		return "/runningTasks/getDetails";
	}
}
