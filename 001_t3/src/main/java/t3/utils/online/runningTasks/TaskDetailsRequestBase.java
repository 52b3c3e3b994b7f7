/*
 * Fixes the endpoint path shared by every task-details request version.
 */
package t3.utils.online.runningTasks;

import t3.utils.online.client.ClientRequest;

public abstract class TaskDetailsRequestBase extends ClientRequest {

	@Override
	public String getPath() {
		return "/runningTasks/getDetails";
	}
}
