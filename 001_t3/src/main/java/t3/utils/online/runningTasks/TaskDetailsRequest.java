/*
 * Builds the version 1 details request for one execution; the id goes into the body as given, not
 * JSON-encoded, and replies become TaskDetailsResponse objects.
 */
package t3.utils.online.runningTasks;

import java.util.Map;

import t3.utils.online.client.Response;

public class TaskDetailsRequest extends TaskDetailsRequestBase {

	final TaskDetailsRequestFactory factory;

	public TaskDetailsRequest(TaskDetailsRequestFactory factory) {
		this.factory = factory;
		addBodyParam("executionId", factory.executionId);
	}

	@Override
	public int getRequestVersion() {
		return 1;
	}

	@Override
	public Response toResponse(Map map) {
		return new TaskDetailsResponse(factory, map);
	}
}
