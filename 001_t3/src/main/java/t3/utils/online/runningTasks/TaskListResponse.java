/*
 * Version 1 list reply that turns the tasks JSON array into TaskStatus objects.
 */
package t3.utils.online.runningTasks;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import t3.utils.JsonUtils;
import t3.utils.server3t.TaskStatus;

public class TaskListResponse extends TaskListResponseBase {

	final TaskListRequestFactory factory;

	public TaskListResponse(TaskListRequestFactory factory, Map map) {
		super(map);
		this.factory = factory;
	}

	@Override
	public int getRequestVersion() {
		return 1;
	}

	@Override
	public List getTasks() {
		// Each element of the parsed array is read as a map and converted by TaskStatus.fromMap;
		// every call parses again and returns a new list in array order.
		return ((List<Map>) JsonUtils.parse(getValue("tasks"))).stream().map(TaskStatus::fromMap).collect(Collectors.toList());
	}
}
