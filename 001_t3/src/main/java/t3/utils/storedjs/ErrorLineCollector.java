/*
 * Parse-tree visitor that records the line numbers of error nodes as strings in a set shared with
 * MongoStoredFunctions.collectErrors.
 */
package t3.utils.storedjs;

import java.util.Set;

import org.antlr.v4.runtime.tree.ErrorNode;

import t3.utils.shell.grammar.generated.ErrorNodeVisitor;

class ErrorLineCollector extends ErrorNodeVisitor {
   final Set errorLines;
   final MongoStoredFunctions owner;

   ErrorLineCollector(MongoStoredFunctions owner, Set errorLines) {
      this.owner = owner;
      this.errorLines = errorLines;
   }

   @Override
   public void visitErrorNode(ErrorNode node) {
      // Stops adding once MAX_ERROR_LINES (3) lines are held; a repeated line adds nothing,
      // because the set keeps one copy.
      if (this.errorLines.size() < MongoStoredFunctions.MAX_ERROR_LINES) {
         this.errorLines.add(node.getSymbol().getLine() + "");
      }

   }
}
