/*
 * Builds the version 1 cancel request: the constructor puts the factory's execution id list into
 * the body as JSON, and a reply map is wrapped in a CancelTasksResponse tied to the same factory.
 */
package t3.utils.online.runningTasks;

import java.util.Map;

import t3.utils.JsonUtils;
import t3.utils.online.client.Response;

public class CancelTasksRequest extends CancelTasksRequestBase {

	final CancelTasksRequestFactory factory;

	public CancelTasksRequest(CancelTasksRequestFactory factory) {
		this.factory = factory;
		addBodyParam("executionIds", JsonUtils.toJson(factory.executionIds));
	}

	@Override
	public int getRequestVersion() {
		return 1;
	}

	@Override
	public Response toResponse(Map map) {
		return new CancelTasksResponse(factory, map);
	}
}
