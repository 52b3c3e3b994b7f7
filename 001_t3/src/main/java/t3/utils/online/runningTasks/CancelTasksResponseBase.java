package t3.utils.online.runningTasks;

import java.util.Map;

import t3.utils.online.api.ApiResponse;

/**
 * Common parent for all cancel response versions; adds nothing beyond the raw map.
 */
public abstract class CancelTasksResponseBase extends ApiResponse {

	public CancelTasksResponseBase(Map map) {
		super(map);
	}
}
