package t3.utils.online.scheduledTasks;

import t3.utils.online.api.ApiRequest;

/**
 * Fixes the endpoint path for cancelling scheduled tasks.
 */
public abstract class CancelScheduledTaskRequestBase extends ApiRequest {

	@Override
	public String getPath() {
		return "/scheduledTasks/cancel";
	}
}
