/*
 * Version 1 reply to a schedule request; the factory is stored both here and in the base.
 */
package t3.utils.online.scheduledTasks;

import java.util.Map;

public class ScheduleTaskResponse extends ScheduleTaskResponseBase {

	final ScheduleTaskRequestFactory factory;

	public ScheduleTaskResponse(ScheduleTaskRequestFactory factory, Map map) {
		super(factory, map);
		this.factory = factory;
	}

	@Override
	public int getRequestVersion() {
		return 1;
	}

}
