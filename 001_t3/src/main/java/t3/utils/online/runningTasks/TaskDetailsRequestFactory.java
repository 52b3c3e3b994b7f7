/*
 * Holds the single execution id to look up and maps a protocol version to a details request that
 * reads it.
 */
package t3.utils.online.runningTasks;

import t3.utils.online.client.ClientRequest;
import t3.utils.online.client.RequestFactory;

public class TaskDetailsRequestFactory extends RequestFactory {

	final String executionId;

	public TaskDetailsRequestFactory(String executionId) {
		this.executionId = executionId;
	}

	@Override
	public int latestVersion() {
		return 1;
	}

	@Override
	public ClientRequest requestFor(int version) {
		// Only version 1 is built; any other number throws IllegalArgumentException.
		switch (version) {
			case 1:
				return new TaskDetailsRequest(this);
			default:
				throw new IllegalArgumentException(String.format("version %d is not supported", version));
		}
	}
}
