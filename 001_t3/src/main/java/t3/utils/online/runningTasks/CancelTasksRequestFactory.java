/*
 * Holds the execution ids to cancel and turns a requested protocol version into a request object,
 * sharing itself with that request so the list is read there.
 */
package t3.utils.online.runningTasks;

import java.util.List;

import t3.utils.online.client.ClientRequest;
import t3.utils.online.client.RequestFactory;

public class CancelTasksRequestFactory extends RequestFactory {

	List executionIds;

	public CancelTasksRequestFactory(List executionIds) {
		this.executionIds = executionIds;
	}

	@Override
	public int latestVersion() {
		return 1;
	}

	@Override
	public ClientRequest requestFor(int version) {
		// Only version 1 is built; any other number, such as 0 or 2, throws
		// IllegalArgumentException naming it.
		switch (version) {
			case 1:
				return new CancelTasksRequest(this);
			default:
				throw new IllegalArgumentException(String.format("version %d is not supported", version));
		}
	}
}
