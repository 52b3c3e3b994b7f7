/*
 * Holds the id of the scheduled task to cancel and maps a protocol version to a request that reads
 * it.
 */
package t3.utils.online.scheduledTasks;

import t3.utils.online.client.ClientRequest;
import t3.utils.online.client.RequestFactory;

public class CancelScheduledTaskRequestFactory extends RequestFactory {

	final String taskId;

	public CancelScheduledTaskRequestFactory(String taskId) {
		this.taskId = taskId;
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
				return new CancelScheduledTaskRequest(this);
			default:
				throw new IllegalArgumentException(String.format("version %d is not supported", version));
		}
	}
}
