package t3.utils.bson2.script.parser;

/**
 * An expression: an operand of other expressions, an argument of a call, an element of an array
 * literal or the value of a property.
 */
public abstract class Argument extends ScriptRuleContext {
}
