/*
 * Fixes the endpoint path shared by every task-list request version.
 */
package t3.utils.online.runningTasks;

import t3.utils.online.client.ClientRequest;

public abstract class TaskListRequestBase extends ClientRequest {

	@Override
	public String getPath() {
		return "/runningTasks/getList";
	}
}
