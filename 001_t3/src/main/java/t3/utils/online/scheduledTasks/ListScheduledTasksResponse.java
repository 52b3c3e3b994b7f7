/*
 * Version 1 reply listing scheduled tasks, rebuilding each entry from a JSON array into a
 * TaskEntry.
 */
package t3.utils.online.scheduledTasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.task.Task;
import t3.utils.JsonUtils;
import t3.utils.server3t.TaskEntry;

public class ListScheduledTasksResponse extends ListScheduledTasksResponseBase {

	final ListScheduledTasksRequestFactory factory;

	public ListScheduledTasksResponse(ListScheduledTasksRequestFactory factory, Map map) {
		super(map);
		this.factory = factory;
	}

	@Override
	public int getRequestVersion() {
		return 1;
	}

	@Override
	public List getScheduledTasks() {
		List<Map> maps = (List<Map>) JsonUtils.parse(getValue("scheduledTasks"));
		List result = new ArrayList();
		// For each object, the taskState string goes through readArchive to rebuild a Task, and
		// scheduledBy is kept as text; both form one TaskEntry, appended in array order to a new
		// list on every call.
		maps.forEach((Map map) -> result.add(new TaskEntry((Task) ListScheduledTasksRequestFactory.readArchive(Task.class, ((String) map.get("taskState"))), ((String) map.get("scheduledBy")))));
		return result;
	}

}
