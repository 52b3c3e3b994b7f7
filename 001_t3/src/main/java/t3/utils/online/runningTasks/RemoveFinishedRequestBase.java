/*
 * Fixes the endpoint path shared by every remove-finished request version.
 */
package t3.utils.online.runningTasks;

import t3.utils.online.client.ClientRequest;

public abstract class RemoveFinishedRequestBase extends ClientRequest {

	@Override
	public String getPath() {
		return "/runningTasks/removeFinished";
	}
}
