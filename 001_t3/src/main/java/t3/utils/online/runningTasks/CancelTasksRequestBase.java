/*
 * Fixes the endpoint path shared by every cancel-running-tasks request version.
 */
package t3.utils.online.runningTasks;

import t3.utils.online.client.ClientRequest;

public abstract class CancelTasksRequestBase extends ClientRequest {

	@Override
	public String getPath() {
		return "/runningTasks/cancel";
	}
}
