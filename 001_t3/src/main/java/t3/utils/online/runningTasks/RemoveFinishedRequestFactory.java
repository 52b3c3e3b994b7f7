package t3.utils.online.runningTasks;

import java.util.List;

import t3.utils.online.api.ApiRequest;
import t3.utils.online.api.ApiRequestFactory;

/**
 * Builds requests that remove finished executions by id; only version 1 exists.
 */
public class RemoveFinishedRequestFactory extends ApiRequestFactory {

	/**
	 * Serialized once when the request is built; later edits are not sent.
	 */
	List executionIds;

	public RemoveFinishedRequestFactory(List executionIds) {
		this.executionIds = executionIds;
	}

	@Override
	public int getLatestVersion() {
		return 1;
	}

	@Override
	public ApiRequest createRequest(int version) {
		switch (version) {
			case 1:
				return new RemoveFinishedRequest(this);
			default:
				// Unsupported versions throw.
				throw new IllegalArgumentException(String.format("version %d is not supported", version));
		}
	}
}
