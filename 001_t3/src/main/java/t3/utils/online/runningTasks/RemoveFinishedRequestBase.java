package t3.utils.online.runningTasks;

import t3.utils.online.api.ApiRequest;

/**
 * Fixes the endpoint path for removing finished tasks.
 */
public abstract class RemoveFinishedRequestBase extends ApiRequest {

	@Override
	public String getPath() {
		return "/runningTasks/removeFinished";
	}
}
