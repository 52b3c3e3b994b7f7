package t3.utils.bson2.parser.tree;

import t3.utils.bson2.script.parser.BracedBlock;

/**
 * An object literal, as the parser creates it.
 */
public class ObjectLiteral extends BracedBlock {
}
