package t3.utils.shell.script.tree;

import t3.utils.bson2.script.parser.ExpressionStatement;

/**
 * An expression statement, as the parser creates it.
 */
public class AssignmentContext extends ExpressionStatement {

    /** The expressions of the statement. */
    public ExpressionList getExpressions() {
        // Returns the same node as statementExpression(), under the name the script tree uses.
        return statementExpression();
    }
}
