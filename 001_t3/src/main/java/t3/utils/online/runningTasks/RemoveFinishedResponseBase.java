/*
 * Common base for remove-finished replies; it only passes the reply map upward.
 */
package t3.utils.online.runningTasks;

import java.util.Map;

import t3.utils.online.client.Response;

public abstract class RemoveFinishedResponseBase extends Response {

	public RemoveFinishedResponseBase(Map map) {
		super(map);
	}
}
