/*
 * Base for scheduled-task list replies that requires each version to expose its entries as a list.
 */
package t3.utils.online.scheduledTasks;

import java.util.List;
import java.util.Map;

import t3.utils.online.client.Response;

public abstract class ListScheduledTasksResponseBase extends Response {

	public ListScheduledTasksResponseBase(Map map) {
		super(map);
	}

	public abstract List getScheduledTasks();
}
