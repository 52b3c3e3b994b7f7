/*
 * Base for details replies; getTask may return null, as the annotation declares, so callers must
 * check before use.
 */
package t3.utils.online.runningTasks;

import java.util.Map;

import javax.annotation.Nullable;

import t3.utils.online.client.Response;
import t3.utils.server3t.TaskStatus;

public abstract class TaskDetailsResponseBase extends Response {

	public TaskDetailsResponseBase(Map map) {
		super(map);
	}

	@Nullable
	public abstract TaskStatus getTask();
}
