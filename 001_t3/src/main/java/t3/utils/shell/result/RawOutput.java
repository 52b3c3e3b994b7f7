/*
 * Carries the shell result unparsed. splitResults always puts one first in the list it returns.
 */
package t3.utils.shell.result;

import t3.utils.shell.ShellResult;

public class RawOutput extends ShellOutput {
	public RawOutput(ShellResult shellOutput) {
		super(shellOutput);
	}

	@Override
	public String toString() {
		return "RawTextResult{} " + super.toString();
	}
}
