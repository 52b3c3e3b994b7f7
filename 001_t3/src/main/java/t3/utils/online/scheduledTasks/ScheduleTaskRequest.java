/*
 * Builds the version 1 schedule request, putting the serialized task and the connection infos as
 * JSON into the body, and wraps replies in ScheduleTaskResponse.
 */
package t3.utils.online.scheduledTasks;

import java.util.Map;

import t3.utils.JsonUtils;
import t3.utils.online.client.Response;

public class ScheduleTaskRequest extends ScheduleTaskRequestBase {

	final ScheduleTaskRequestFactory factory;

	public ScheduleTaskRequest(ScheduleTaskRequestFactory factory) {
		// The base class keeps its own factory field, so both it and this class end up holding the
		// same factory.
		super(factory);
		this.factory = factory;
		addBodyParam("taskState", ScheduleTaskRequestFactory.serialize(factory.taskState));
		addBodyParam("connectionInfos", JsonUtils.toJson(factory.connectionInfos));
	}

	@Override
	public int getRequestVersion() {
		return 1;
	}

	@Override
	public Response toResponse(Map map) {
		return new ScheduleTaskResponse(factory, map);
	}
}
