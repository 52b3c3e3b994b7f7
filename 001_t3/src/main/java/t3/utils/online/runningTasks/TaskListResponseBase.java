/*
 * Base for task-list replies that requires each version to expose the tasks as a list.
 */
package t3.utils.online.runningTasks;

import java.util.List;
import java.util.Map;

import t3.utils.online.client.Response;

public abstract class TaskListResponseBase extends Response {

	public TaskListResponseBase(Map map) {
		super(map);
	}

	public abstract List getTasks();
}
