/*
 * Builds the version 1 remove-finished request, sending the factory's execution ids as one JSON
 * body parameter and wrapping each reply map in a RemoveFinishedResponse.
 */
package t3.utils.online.runningTasks;

import java.util.Map;

import t3.utils.JsonUtils;
import t3.utils.online.client.Response;

public class RemoveFinishedRequest extends RemoveFinishedRequestBase {

	final RemoveFinishedRequestFactory factory;

	public RemoveFinishedRequest(RemoveFinishedRequestFactory factory) {
		this.factory = factory;
		addBodyParam("executionIds", JsonUtils.toJson(factory.executionIds));
	}

	@Override
	public int getRequestVersion() {
		return 1;
	}

	@Override
	public Response toResponse(Map map) {
		return new RemoveFinishedResponse(factory, map);
	}
}
