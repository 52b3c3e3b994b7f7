package t3.utils.online.runningTasks;

import t3.utils.online.api.ApiRequest;

/**
 * Fixes the endpoint path shared by every cancel request version.
 */
public abstract class CancelTasksRequestBase extends ApiRequest {

	@Override
	public String getPath() {
		return "/runningTasks/cancel";
	}
}
