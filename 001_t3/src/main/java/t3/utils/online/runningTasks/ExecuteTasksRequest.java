/*
 * Builds the version 1 execute request from its factory, putting the serialized task, the
 * connection infos as JSON and a timestamp into the body, and wraps replies as
 * ExecuteTaskResponse.
 */
package t3.utils.online.runningTasks;

import java.time.Instant;
import java.util.Map;

import t3.utils.JsonUtils;
import t3.utils.online.client.Response;

public class ExecuteTasksRequest extends ExecuteTasksRequestBase {

	final ExecuteTasksRequestFactory factory;

	public ExecuteTasksRequest(ExecuteTasksRequestFactory factory) {
		this.factory = factory;
		addBodyParam("taskState", ExecuteTasksRequestFactory.serialize(factory.taskState));
		addBodyParam("connectionInfos", JsonUtils.toJson(factory.connectionInfos));
		// The timestamp is taken when this object is constructed, in milliseconds since the epoch.
		addBodyParam("timestamp", String.valueOf(Instant.now().toEpochMilli()));
	}

	@Override
	public int getRequestVersion() {
		return 1;
	}

	@Override
	public Response toResponse(Map map) {
		return new ExecuteTaskResponse(factory, map);
	}
}
