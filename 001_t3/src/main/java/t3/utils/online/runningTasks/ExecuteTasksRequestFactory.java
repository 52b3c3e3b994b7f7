/*
 * Captures the task to run and its connection infos as given and maps a protocol version to a
 * request; the request reads both fields from this factory.
 */
package t3.utils.online.runningTasks;

import java.util.List;

import app.task.Task;
import t3.utils.online.client.ClientRequest;
import t3.utils.online.client.RequestFactory;

public class ExecuteTasksRequestFactory extends RequestFactory {

	final Task taskState;
	final List connectionInfos;

	public ExecuteTasksRequestFactory(Task taskState, List connectionInfos) {
		this.taskState = taskState;
		this.connectionInfos = connectionInfos;
	}

	@Override
	public int latestVersion() {
		return 1;
	}

	@Override
	public ClientRequest requestFor(int version) {
		// Only version 1 is built; any other number throws IllegalArgumentException with the
		// rejected version in its message.
		switch (version) {
			case 1:
				return new ExecuteTasksRequest(this);
			default:
				throw new IllegalArgumentException(String.format("version %d is not supported", version));
		}
	}
}
