package t3.utils.online.runningTasks;

import java.util.Map;

import t3.utils.JsonUtils;
import t3.utils.online.api.ApiResponse;

public class RemoveFinishedRequest extends RemoveFinishedRequestBase {

	final RemoveFinishedRequestFactory factory;

	public RemoveFinishedRequest(RemoveFinishedRequestFactory factory) {
		super();
		this.factory = factory;
		// All ids go as one JSON string under a single parameter.
		addParameter("executionIds", JsonUtils.toJson(factory.executionIds));
	}

	@Override
	public int getRequestVersion() {
		return 1;
	}

	@Override
	public ApiResponse createResponse(Map map) {
		return new RemoveFinishedResponse(factory, map);
	}
}
