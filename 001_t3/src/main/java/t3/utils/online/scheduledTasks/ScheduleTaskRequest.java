package t3.utils.online.scheduledTasks;

import java.util.Map;

import t3.utils.JsonUtils;
import t3.utils.online.api.ApiResponse;

public class ScheduleTaskRequest extends ScheduleTaskRequestBase {

	final ScheduleTaskRequestFactory factory;

	public ScheduleTaskRequest(ScheduleTaskRequestFactory factory) {
		super(factory);
		this.factory = factory;
		// Must match the deserializer used when scheduled tasks are listed back.
		addParameter("taskState", ScheduleTaskRequestFactory.serialize(factory.taskState));
		addParameter("connectionInfos", JsonUtils.toJson(factory.connectionInfos));
	}

	@Override
	public int getRequestVersion() {
		return 1;
	}

	@Override
	public ApiResponse createResponse(Map map) {
		return new ScheduleTaskResponse(factory, map);
	}
}
