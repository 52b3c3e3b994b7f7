package t3.utils.online.scheduledTasks;

import java.util.Map;

import t3.utils.online.api.ApiResponse;

public class ListScheduledTasksRequest extends ListScheduledTasksRequestBase {

	final ListScheduledTasksRequestFactory factory;

	/**
	 * Sends no parameters; every scheduled task is requested.
	 */
	public ListScheduledTasksRequest(ListScheduledTasksRequestFactory factory) {
		super();
		this.factory = factory;
	}

	@Override
	public int getRequestVersion() {
		return 1;
	}

	@Override
	public ApiResponse createResponse(Map map) {
		return new ListScheduledTasksResponse(factory, map);
	}
}
