/*
 * Holds one array value found in the shell's text output, together with the full shell result it
 * came from. ExecutionResultFactory adds one for each array match.
 */
package t3.utils.shell.result;

import app.utils.document.ArrayValue;
import t3.utils.shell.ShellResult;

public final class ArrayOutput extends ShellOutput {
	private final ArrayValue arrayField;

	public ArrayOutput(ArrayValue arrayField, ShellResult shellOutput) {
		super(shellOutput);
		this.arrayField = arrayField;
	}

	public ArrayValue getArrayField() {
		return arrayField;
	}

	@Override
	public String toString() {
		return "ArrayResult{" +
				"arrayField=" + arrayField +
				"} " + super.toString();
	}
}
