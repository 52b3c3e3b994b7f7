/*
 * Base for schedule replies that keeps the requesting factory beside the reply map.
 */
package t3.utils.online.scheduledTasks;

import java.util.Map;

import t3.utils.online.client.Response;

public abstract class ScheduleTaskResponseBase extends Response {

	final ScheduleTaskRequestFactory factory;

	public ScheduleTaskResponseBase(ScheduleTaskRequestFactory factory, Map map) {
		super(map);
		this.factory = factory;
	}
}
