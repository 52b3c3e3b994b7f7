/*
 * Fixes the schedule endpoint path and, unlike the other request bases here, stores the factory
 * handed up by the subclass constructor.
 */
package t3.utils.online.scheduledTasks;

import t3.utils.online.client.ClientRequest;

public abstract class ScheduleTaskRequestBase extends ClientRequest {

	final ScheduleTaskRequestFactory factory;

	public ScheduleTaskRequestBase(ScheduleTaskRequestFactory factory) {
		this.factory = factory;
	}

	@Override
	public String getPath() {
		return "/scheduledTasks/schedule";
	}
}
