package t3.utils.shell.script.tree;

import t3.utils.bson2.parser.tree.LiteralExpression;

/**
 * A literal expression, as the parser creates it.
 */
public class LiteralContext extends LiteralExpression {
}
