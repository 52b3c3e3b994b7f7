/*
 * Walks a parse tree and records only its outermost statements. It counts depth on entry and exit,
 * so a statement nested inside another is skipped.
 */
package t3.utils.shell2;

import java.util.List;

import t3.utils.shell.grammar.generated.ErrorNodeVisitor;
import t3.utils.bson2.script.parser.ModuleNode;

class TopLevelCollector extends ErrorNodeVisitor {
	final List<ShellStatement> nodes;
	private int depth = 0;

	TopLevelCollector(List<ShellStatement> nodes) {
		this.nodes = nodes;
	}

	@Override
	public void enterStatement(final ModuleNode moduleNode) {
		// Entries and exits must pair up. Otherwise depth drifts and later top-level statements
		// are missed.
		++depth;
		if (depth == 1) {
			nodes.add(new ShellStatement(moduleNode));
		}
	}

	@Override
	public void exitStatement(ModuleNode moduleNode) {
		--depth;
	}
}
