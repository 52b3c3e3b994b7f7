package t3.utils.bson2.script.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.apache.commons.text.StringEscapeUtils;

import t3.utils.TextUtils;
import t3.utils.bson2.parser.tree.ArrayLiteral;
import t3.utils.bson2.parser.tree.CallNode;
import t3.utils.bson2.parser.tree.LiteralExpression;
import t3.utils.bson2.parser.tree.ObjectLiteral;
import t3.utils.bson2.parser.tree.ParseTreeUtils;
import t3.utils.shell.grammar.generated.ErrorNodeVisitor;
import t3.utils.shell.script.tree.AssignmentContext;
import t3.utils.shell.script.tree.DbReferenceContext;
import t3.utils.shell.script.tree.ExpressionList;
import t3.utils.shell.script.tree.FunctionBody;
import t3.utils.shell.script.tree.IndexAccessContext;
import t3.utils.shell.script.tree.MethodCallContext;

/**
 * Listener over a parsed script that looks at its top-level statements: calls are handed to
 * {@link #processStatement(CallNode)}, variables set by var/let/const declarations or plain
 * assignments are recorded, and error nodes are collected as syntax error messages.
 */
public class StatementVisitorBase extends ErrorNodeVisitor {

    protected final String script;
    /** Top-level variables by name, with their value expressions, in script order. */
    protected final Map<String, ParserRuleContext> declaredVariables = new LinkedHashMap<>();
    private final List<String> errors = new ArrayList<>();
    /**
     * Nesting of statement nodes; only depth 1 is a top-level statement.
     */
    private int depth;

    public StatementVisitorBase(String script) {
        this.script = script;
    }

    /** The syntax errors met in the walked tree. */
    public List<String> getErrors() {
        // Both getters return the same live list, not a copy.
        return errors;
    }

    /** Same as {@link #getErrors()}. */
    public List<String> getSyntaxErrors() {
        return errors;
    }

    @Override
    public void visitErrorNode(ErrorNode node) {
        Token token = node.getSymbol();
        // Tokens with a negative index were not read from the input, so their text is reported as
        // it is; real tokens are reported as unexpected.
        String what = token.getTokenIndex() < 0 ? token.getText() : "unexpected '" + token.getText() + "'";
        errors.add("line " + token.getLine() + ":" + token.getCharPositionInLine() + " " + what);
    }

    @Override
    public void enterStatement(ModuleNode ctx) {
        // Increment before the early return so that exitStatement's decrement always balances.
        depth++;
        FunctionBody body = ctx.getBody();
        if (depth != 1 || body == null) {
            return;
        }
        VarStatement variables = body.getRuleContext(VarStatement.class, 0);
        if (variables != null) {
            for (Declarator declarator : variables.declarationList().declarators()) {
                // Declarations without an initializer are skipped and leave any earlier value of
                // that name in place.
                if (declarator.identifier() != null && declarator.expression() != null) {
                    // A repeated name takes the later value but keeps its first position in the
                    // map.
                    declaredVariables.put(declarator.identifier().getText(), declarator.expression());
                }
            }
        }
        AssignmentContext statement = body.getAssignment();
        ExpressionList expressions = statement == null ? null : statement.getExpressions();
        if (expressions != null) {
            for (Argument expression : expressions.getItems()) {
                if (expression instanceof CallNode) {
                    processStatement((CallNode) expression);
                } else if (expression instanceof AssignmentExpression) {
                    AssignmentExpression assignment = (AssignmentExpression) expression;
                    // Only assignments whose left side is a DbReferenceContext are recorded; other
                    // assignment targets are ignored.
                    if (assignment.expression(0) instanceof DbReferenceContext && assignment.expression(1) != null) {
                        declaredVariables.put(assignment.expression(0).getText(), assignment.expression(1));
                    }
                }
            }
        }
    }

    @Override
    public void exitStatement(ModuleNode ctx) {
        depth--;
    }

    /** Called for each call that is a top-level statement; hands it to {@link #visitCall(CallNode)}. */
    protected void processStatement(CallNode call) {
        // Subclasses may override either this method or visitCall.
        visitCall(call);
    }

    /** Called for each call that is a top-level statement. */
    protected void visitCall(CallNode call) {
    }

    /**
     * The collection a call of the given collection method works on: "c" for db.c.method(...),
     * db['c'].method(...) and db.getCollection('c').method(...); null for any other call.
     */
    protected String collectionOf(CallNode call, String method) {
        if (!(call.getTarget() instanceof MethodCallContext)) {
            return null;
        }
        MethodCallContext member = (MethodCallContext) call.getTarget();
        // The method name must match exactly, case included.
        if (member.getMethodName() == null || !method.equals(member.getMethodName().getText())) {
            return null;
        }
        Argument target = member.getTarget();
        if (target instanceof MethodCallContext) {
            MethodCallContext collection = (MethodCallContext) target;
            // For db.c.method(...) the receiver's member name is the collection; the object before
            // it is not checked.
            return collection.getMethodName() == null ? null : collection.getMethodName().getText();
        }
        if (target instanceof IndexAccessContext) {
            ExpressionList index = ((IndexAccessContext) target).getIndexArgs();
            // For db['c'], the first index is turned into a string: a string literal gives its
            // unescaped value, any other expression its text.
            return index == null || index.isEmpty() ? null : stringValue(index.get(0));
        }
        if (target instanceof CallNode) {
            CallNode getCollection = (CallNode) target;
            if (getCollection.getTarget() instanceof MethodCallContext
                    && getCollection.getTarget().getText().endsWith(".getCollection")
                    && !ParseTreeUtils.arguments(getCollection).isEmpty()) {
                return stringValue(ParseTreeUtils.arguments(getCollection).get(0));
            }
        }
        return null;
    }

    /** Same as {@link #collectionOf(CallNode, String)}. */
    protected Object collectionOfCall(CallNode call, String method) {
        return collectionOf(call, method);
    }

    /** The string an expression stands for: a string literal's value, else its text. */
    private String stringValue(ParserRuleContext ctx) {
        Object value = valueOf(ctx);
        return value == null ? null : value.toString();
    }

    /** The expression inside any parentheses around it. */
    protected ParserRuleContext unwrap(ParserRuleContext ctx) {
        // Only single-expression parentheses are removed, so ((x)) gives x but (a, b) is left as
        // it is.
        while (ctx instanceof ParenthesizedExpression
                && ((ParenthesizedExpression) ctx).expressionList().getItems().size() == 1) {
            ctx = ((ParenthesizedExpression) ctx).expressionList().get(0);
        }
        return ctx;
    }

    /** The value expression of a top-level variable, or null. */
    protected ParserRuleContext findVariable(String name) {
        return declaredVariables.get(name);
    }

    /**
     * The "name: value" properties of an object literal by name (as written, quotes included);
     * values are maps for nested object literals, else the value expressions.
     */
    protected Map<String, Object> objectToMap(ObjectLiteral object) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (MemberAccess property : object.getRuleContexts(MemberAccess.class)) {
            ParserRuleContext value = unwrap(property.expression());
            // Keys keep their quotes, so 'a' and a are different keys; a repeated key takes the
            // later value and keeps its first position.
            result.put(property.propertyName().getText(),
                    value instanceof ObjectLiteral ? objectToMap((ObjectLiteral) value) : value);
        }
        return result;
    }

    /** The value of a call argument: a map for an object literal, else the expression. */
    protected Object argumentValue(Argument argument) {
        ParserRuleContext value = unwrap(argument);
        return value instanceof ObjectLiteral ? objectToMap((ObjectLiteral) value) : value;
    }

    /**
     * The map with unquoted keys and plain values: strings, numbers, booleans, null, lists and maps
     * in place of the expressions; other expressions become their text.
     */
    protected Map<String, Object> normalizeMap(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Unquoting can map 'a' and a to one key; the later entry then wins.
            result.put(unquote(entry.getKey()), normalize(entry.getValue()));
        }
        return result;
    }

    private Object normalize(Object value) {
        if (value instanceof Map) {
            return normalizeMap((Map<?, ?>) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(normalize(item));
            }
            return list;
        }
        if (value instanceof ParserRuleContext) {
            return valueOf((ParserRuleContext) value);
        }
        return value;
    }

    /** The plain value of an expression; expressions other than literals give their source text. */
    private Object valueOf(ParserRuleContext ctx) {
        ctx = unwrap(ctx);
        if (ctx instanceof ObjectLiteral) {
            return normalizeMap(objectToMap((ObjectLiteral) ctx));
        }
        if (ctx instanceof ArrayLiteral) {
            List<Object> list = new ArrayList<>();
            for (ParserRuleContext element : ParseTreeUtils.elements((ArrayLiteral) ctx)) {
                list.add(valueOf(element));
            }
            return list;
        }
        // Only numeric operands are negated; any other operand falls through and gives the
        // expression's source text.
        if (ctx instanceof UnaryExpression && "-".equals(((UnaryExpression) ctx).operator().getText())) {
            Object operand = valueOf(((UnaryExpression) ctx).expression());
            if (operand instanceof Integer) {
                // The literal in -2147483648 parses as a Long, so the result is the Long
                // -2147483648, not an Integer.
                return -(Integer) operand;
            }
            if (operand instanceof Long) {
                return -(Long) operand;
            }
            if (operand instanceof Double) {
                return -(Double) operand;
            }
        }
        if (ctx instanceof LiteralExpression) {
            String text = ctx.getText();
            switch (ctx.start.getType()) {
                case ScriptLexer.StringLiteral:
                    // One pair of quotes is stripped and ECMAScript escapes are resolved, so 'a\n'
                    // gives "a" followed by a newline.
                    return StringEscapeUtils.unescapeEcmaScript(TextUtils.unquote(text));
                case ScriptLexer.BooleanLiteral:
                    return Boolean.valueOf(text);
                case ScriptLexer.NullLiteral:
                    // Gives null, so db[null].m() yields no collection name.
                    return null;
                case ScriptLexer.DecimalLiteral:
                    try {
                        long number = Long.parseLong(text);
                        // A value that fits an int is narrowed: 42 gives an Integer and 3000000000
                        // a Long. Text such as 1.5 fails here and becomes a Double; text that
                        // parses as neither is kept as a string.
                        if (number == (int) number) {
                            return (int) number;
                        }
                        return number;
                    } catch (NumberFormatException e) {
                        try {
                            return Double.valueOf(text);
                        } catch (NumberFormatException e2) {
                            return text;
                        }
                    }
                default:
                    return text;
            }
        }
        return textOf(ctx);
    }

    /**
     * The options with variables replaced by their values, object literals by maps and other
     * expressions by their source text.
     */
    protected Map<String, Object> resolveOptions(Map<?, ?> options) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : options.entrySet()) {
            // Keys are taken with String.valueOf and keep their quotes, unlike in normalizeMap.
            result.put(String.valueOf(entry.getKey()), resolve(entry.getValue()));
        }
        return result;
    }

    private Object resolve(Object value) {
        // Substitution goes one level only. A variable whose value is another name gives that
        // name's text, but names inside an object-literal value are resolved by the recursion.
        if (value instanceof DbReferenceContext && declaredVariables.containsKey(((DbReferenceContext) value).getText())) {
            value = declaredVariables.get(((DbReferenceContext) value).getText());
        }
        if (value instanceof ParserRuleContext) {
            value = unwrap((ParserRuleContext) value);
            if (value instanceof ObjectLiteral) {
                return resolveOptions(objectToMap((ObjectLiteral) value));
            }
            // Every other expression, including number and string literals, becomes source text,
            // unlike normalize, which gives typed values.
            return textOf((ParserRuleContext) value);
        }
        if (value instanceof Map) {
            return resolveOptions((Map<?, ?>) value);
        }
        return value;
    }

    /** The text without one pair of surrounding quotes; expressions give their source text first. */
    protected String unquote(Object value) {
        String text = value instanceof ParserRuleContext ? textOf((ParserRuleContext) value) : String.valueOf(value);
        return TextUtils.unquote(text);
    }

    /** The source text of a node. */
    protected String textOf(ParserRuleContext ctx) {
        return ParseTreeUtils.text(ctx);
    }
}
