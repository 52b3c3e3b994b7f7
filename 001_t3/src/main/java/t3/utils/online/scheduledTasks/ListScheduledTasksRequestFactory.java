/*
 * Takes no input and maps a protocol version to a list request; only version 1 exists and others
 * throw IllegalArgumentException.
 */
package t3.utils.online.scheduledTasks;

import t3.utils.online.client.ClientRequest;
import t3.utils.online.client.RequestFactory;

public class ListScheduledTasksRequestFactory extends RequestFactory {

	@Override
	public int latestVersion() {
		return 1;
	}

	@Override
	public ClientRequest requestFor(int version) {
		switch (version) {
			case 1:
				return new ListScheduledTasksRequest(this);
			default:
				throw new IllegalArgumentException(String.format("version %d is not supported", version));
		}
	}
}
