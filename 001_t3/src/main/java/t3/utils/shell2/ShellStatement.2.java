package t3.utils.shell2;

import t3.utils.shell.script.tree.ModuleNode;

public class ShellStatement {
	private final ModuleNode statement;

	public ShellStatement(ModuleNode statement) {
		this.statement = statement;
	}

	public ModuleNode getStatement() {
		return statement;
	}

	public int getStartIndex2() {
		return statement.getBody().getStart().getStartIndex();
	}

	/**
	 * The stop index is exclusive: a body over chars 10 to 14 gives 10 and 15. Without a stop
	 * token the range is empty, with start equal to stop.
	 */
	public int getStopIndex2() {
		if (statement.getBody().getStop() == null) {
			return getStartIndex2();
		} else {
			return statement.getBody().getStop().getStopIndex() + 1;
		}
	}
}
