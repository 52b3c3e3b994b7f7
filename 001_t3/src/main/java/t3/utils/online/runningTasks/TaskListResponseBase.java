package t3.utils.online.runningTasks;

import java.util.List;
import java.util.Map;

import t3.utils.online.api.ApiResponse;

/**
 * Every list response version must expose the tasks.
 */
public abstract class TaskListResponseBase extends ApiResponse {

	public TaskListResponseBase(Map map) {
		super(map);
	}

	public abstract List getTasks();
}
