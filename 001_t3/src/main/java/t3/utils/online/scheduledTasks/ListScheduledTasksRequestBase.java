/*
 * Fixes the endpoint path shared by every scheduled-task list request version.
 */
package t3.utils.online.scheduledTasks;

import t3.utils.online.client.ClientRequest;

public abstract class ListScheduledTasksRequestBase extends ClientRequest {

	@Override
	public String getPath() {
		return "/scheduledTasks/list";
	}
}
