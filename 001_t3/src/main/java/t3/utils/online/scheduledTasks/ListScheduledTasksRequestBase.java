package t3.utils.online.scheduledTasks;

import t3.utils.online.api.ApiRequest;

/**
 * Fixes the endpoint path for listing scheduled tasks.
 */
public abstract class ListScheduledTasksRequestBase extends ApiRequest {

	@Override
	public String getPath() {
		return "/scheduledTasks/list";
	}
}
