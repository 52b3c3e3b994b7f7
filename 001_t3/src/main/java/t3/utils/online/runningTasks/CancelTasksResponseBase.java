/*
 * Common base for cancel replies; it only passes the reply map upward.
 */
package t3.utils.online.runningTasks;

import java.util.Map;

import t3.utils.online.client.Response;

public abstract class CancelTasksResponseBase extends Response {

	public CancelTasksResponseBase(Map map) {
		super(map);
	}
}
