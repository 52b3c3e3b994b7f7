package t3.utils.online.runningTasks;

import java.util.Map;

import t3.utils.online.api.ApiResponse;

/**
 * Common parent for remove responses; no typed fields.
 */
public abstract class RemoveFinishedResponseBase extends ApiResponse {

	public RemoveFinishedResponseBase(Map map) {
		super(map);
	}
}
