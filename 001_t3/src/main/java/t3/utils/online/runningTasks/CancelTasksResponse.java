/*
 * Version 1 reply to a cancel request, keeping the factory that produced the request beside the
 * reply map.
 */
package t3.utils.online.runningTasks;

import java.util.Map;

public class CancelTasksResponse extends CancelTasksResponseBase {

	final CancelTasksRequestFactory factory;

	public CancelTasksResponse(CancelTasksRequestFactory factory, Map map) {
		super(map);
		this.factory = factory;
	}

	@Override
	public int getRequestVersion() {
		return 1;
	}
}
