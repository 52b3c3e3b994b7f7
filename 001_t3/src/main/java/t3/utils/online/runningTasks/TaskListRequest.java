/*
 * Builds the version 1 task list request, which sends no body parameters, and wraps each reply map
 * in a TaskListResponse.
 */
package t3.utils.online.runningTasks;

import java.util.Map;

import t3.utils.online.client.Response;

public class TaskListRequest extends TaskListRequestBase {

	final TaskListRequestFactory factory;

	public TaskListRequest(TaskListRequestFactory factory) {
		this.factory = factory;
	}

	@Override
	public int getRequestVersion() {
		return 1;
	}

	@Override
	public Response toResponse(Map map) {
		return new TaskListResponse(factory, map);
	}
}
