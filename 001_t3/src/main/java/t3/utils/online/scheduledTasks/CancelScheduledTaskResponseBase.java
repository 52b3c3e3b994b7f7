package t3.utils.online.scheduledTasks;

import java.util.Map;

import t3.utils.online.client.Response;

/**
 * Common parent for all response versions; adds nothing beyond the raw map.
 */
public abstract class CancelScheduledTaskResponseBase extends Response {

	/**
	 * Passes the raw response map to Response unchanged.
	 */
	public CancelScheduledTaskResponseBase(Map map) {
		super(map);
	}
}
