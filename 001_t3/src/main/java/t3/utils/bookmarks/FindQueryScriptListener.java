/*
 * Parse-tree listener that records only top-level statements into the caller's list, using a depth
 * counter to skip statements nested inside others.
 */
package t3.utils.bookmarks;

import java.util.List;

import t3.utils.bson2.script.parser.ModuleNode;
import t3.utils.bson2.script.parser.StatementVisitorBase;
import t3.utils.shell2.ShellStatement;

class FindQueryScriptListener extends
    StatementVisitorBase {

  int depth = 0;
  final List statements;

  FindQueryScriptListener(String script, List statements) {
    super(script);
    this.statements = statements;
  }

  @Override public void enterStatement(ModuleNode ctx) {
    depth++;
    if (depth == 1) {
      // extract statement at script level; ignore nested definitions
      statements.add(new ShellStatement(ctx));
    }
  }

  @Override public void exitStatement(ModuleNode ctx) {
    // Decrementing on every exit keeps depth balanced, so the next top-level statement is again
    // seen at depth one.
    depth--;
  }
}
