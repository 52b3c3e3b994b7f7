/*
 * Builds the version 1 scheduled-task list request, which sends no body parameters, and wraps each
 * reply map in a ListScheduledTasksResponse.
 */
package t3.utils.online.scheduledTasks;

import java.util.Map;

import t3.utils.online.client.Response;

public class ListScheduledTasksRequest extends ListScheduledTasksRequestBase {

	final ListScheduledTasksRequestFactory factory;

	public ListScheduledTasksRequest(ListScheduledTasksRequestFactory factory) {
		this.factory = factory;
	}

	@Override
	public int getRequestVersion() {
		return 1;
	}

	@Override
	public Response toResponse(Map map) {
		return new ListScheduledTasksResponse(factory, map);
	}
}
