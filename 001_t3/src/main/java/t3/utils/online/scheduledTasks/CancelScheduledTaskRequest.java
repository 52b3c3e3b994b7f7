/*
 * Builds the version 1 request that cancels one scheduled task, sending the task id as given and
 * wrapping replies in CancelScheduledTaskResponse.
 */
package t3.utils.online.scheduledTasks;

import java.util.Map;

import t3.utils.online.client.Response;

public class CancelScheduledTaskRequest extends CancelScheduledTaskRequestBase {

	final CancelScheduledTaskRequestFactory factory;

	public CancelScheduledTaskRequest(CancelScheduledTaskRequestFactory factory) {
		this.factory = factory;
		addBodyParam("taskId", factory.taskId);
	}

	@Override
	public int getRequestVersion() {
		return 1;
	}

	@Override
	public Response toResponse(Map map) {
		return new CancelScheduledTaskResponse(factory, map);
	}
}
