/*
 * Fixes the endpoint path shared by every cancel-scheduled-task request version.
 */
package t3.utils.online.scheduledTasks;

import t3.utils.online.client.ClientRequest;

public abstract class CancelScheduledTaskRequestBase extends ClientRequest {

	@Override
	public String getPath() {
		return "/scheduledTasks/cancel";
	}
}
