package t3.utils.online.scheduledTasks;

import t3.utils.online.api.ApiRequest;
import t3.utils.online.api.ApiRequestFactory;

/**
 * Builds a cancel request for one scheduled task id; only version 1 exists.
 */
public class CancelScheduledTaskRequestFactory extends ApiRequestFactory {

	final String taskId;

	public CancelScheduledTaskRequestFactory(String taskId) {
		this.taskId = taskId;
	}

	@Override
	public int getLatestVersion() {
		return 1;
	}

	@Override
	public ApiRequest createRequest(int version) {
		switch (version) {
			case 1:
				return new CancelScheduledTaskRequest(this);
			default:
				// Unsupported versions throw.
				throw new IllegalArgumentException(String.format("version %d is not supported", version));
		}
	}
}
