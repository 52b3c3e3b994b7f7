package t3.utils.online.scheduledTasks;

import t3.utils.online.api.ApiRequest;
import t3.utils.online.api.ApiRequestFactory;

/**
 * Builds a parameterless request for the scheduled task list; only version 1 exists.
 */
public class ListScheduledTasksRequestFactory extends ApiRequestFactory {

	@Override
	public int getLatestVersion() {
		return 1;
	}

	@Override
	public ApiRequest createRequest(int version) {
		switch (version) {
			case 1:
				return new ListScheduledTasksRequest(this);
			default:
				// Unsupported versions throw.
				throw new IllegalArgumentException(String.format("version %d is not supported", version));
		}
	}
}
