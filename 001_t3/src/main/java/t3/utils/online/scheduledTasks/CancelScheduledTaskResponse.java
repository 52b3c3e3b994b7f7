/*
 * Version 1 reply to a scheduled-task cancel, kept alongside the factory that produced the request
 * and passing the map to its base.
 */
package t3.utils.online.scheduledTasks;

import java.util.Map;

public class CancelScheduledTaskResponse extends CancelScheduledTaskResponseBase {

	final CancelScheduledTaskRequestFactory factory;

	public CancelScheduledTaskResponse(CancelScheduledTaskRequestFactory factory, Map map) {
		super(map);
		this.factory = factory;
	}

	@Override
	public int getRequestVersion() {
		return 1;
	}

}
