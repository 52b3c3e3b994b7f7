/*
 * Version 1 reply to a remove-finished request, kept alongside the factory that made the request.
 */
package t3.utils.online.runningTasks;

import java.util.Map;

public class RemoveFinishedResponse extends RemoveFinishedResponseBase {

	final RemoveFinishedRequestFactory factory;

	public RemoveFinishedResponse(RemoveFinishedRequestFactory factory, Map map) {
		super(map);
		this.factory = factory;
	}

	@Override
	public int getRequestVersion() {
		return 1;
	}

}
