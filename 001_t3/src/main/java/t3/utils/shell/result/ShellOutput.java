/*
 * Base for every output kind. It holds the shell result the output came from, which each subclass
 * passes in and extends with its own parsed content.
 */
package t3.utils.shell.result;

import t3.utils.shell.ShellResult;

public abstract class ShellOutput {
	private final ShellResult shellOutput;

	public ShellOutput(ShellResult shellOutput) {
		this.shellOutput = shellOutput;
	}

	public ShellResult getShellOutput() {
		return shellOutput;
	}

	@Override
	public String toString() {
		return "ExecutionResult{" +
				", shellOutput=" + shellOutput +
				'}';
	}
}
