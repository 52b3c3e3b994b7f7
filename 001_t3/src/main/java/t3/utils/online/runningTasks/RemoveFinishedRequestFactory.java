/*
 * Holds the execution ids whose finished runs should be removed and maps a protocol version to a
 * request that reads that list.
 */
package t3.utils.online.runningTasks;

import java.util.List;

import t3.utils.online.client.ClientRequest;
import t3.utils.online.client.RequestFactory;

public class RemoveFinishedRequestFactory extends RequestFactory {

	List executionIds;

	public RemoveFinishedRequestFactory(List executionIds) {
		this.executionIds = executionIds;
	}

	@Override
	public int latestVersion() {
		return 1;
	}

	@Override
	public ClientRequest requestFor(int version) {
		// Only version 1 exists; any other number throws IllegalArgumentException.
		switch (version) {
			case 1:
				return new RemoveFinishedRequest(this);
			default:
				throw new IllegalArgumentException(String.format("version %d is not supported", version));
		}
	}
}
