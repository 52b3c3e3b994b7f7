/*
 * Version 1 details reply that decodes the task status from JSON text in the reply map.
 */
package t3.utils.online.runningTasks;

import java.util.Map;

import t3.utils.JsonUtils;
import t3.utils.server3t.TaskStatus;

public class TaskDetailsResponse extends TaskDetailsResponseBase {

	final TaskDetailsRequestFactory factory;

	public TaskDetailsResponse(TaskDetailsRequestFactory factory, Map map) {
		super(map);
		this.factory = factory;
	}

	@Override
	public int getRequestVersion() {
		return 1;
	}

	@Override
	public TaskStatus getTask() {
		// With no task value the method returns null without parsing; otherwise the JSON object is
		// read as a map and built into a TaskStatus, afresh on every call.
		String json = getValue("task");
		if (json == null) {
			return null;
		} else {
			return TaskStatus.fromMap((Map) JsonUtils.parse(json));
		}
	}

}
