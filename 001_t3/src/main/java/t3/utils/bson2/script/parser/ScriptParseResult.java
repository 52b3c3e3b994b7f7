/*
 * Parses shell JavaScript from a buffered token stream into a tree of rule contexts, by
 * hand-written recursive descent. The entry points rewind the stream, and statement rules hand off
 * to expression rules, which climb operator precedence down to primary terms. Each rule opens a
 * node at the current token with begin, attaches tokens and subnodes through take, optional, match
 * and add, and closes it with end at the last consumed token. The stream position is therefore
 * shared state that the rules advance in call order. Line breaks are found by walking back over
 * the off-channel tokens before the current one. Syntax errors don't throw: each is counted,
 * passed to every listener and recorded as an error node, and parsing goes on.
 */
package t3.utils.bson2.script.parser;

import static t3.utils.bson2.script.parser.ScriptLexer.*;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ANTLRErrorListener;
import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNodeImpl;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

import t3.utils.bson2.parser.tree.ArrayLiteral;
import t3.utils.bson2.parser.tree.CallNode;
import t3.utils.bson2.parser.tree.ObjectLiteral;
import t3.utils.shell.script.tree.AdditiveExpressionContext;
import t3.utils.shell.script.tree.AssignmentContext;
import t3.utils.shell.script.tree.DbReferenceContext;
import t3.utils.shell.script.tree.ExpressionList;
import t3.utils.shell.script.tree.FunctionBody;
import t3.utils.shell.script.tree.IndexAccessContext;
import t3.utils.shell.script.tree.LiteralContext;
import t3.utils.shell.script.tree.MethodCallContext;
import t3.utils.shell.script.tree.StringArgumentContext;

/**
 * Recursive descent parser of shell JavaScript over a token stream, building the parse tree.
 * {@link #script()} reads a whole script, {@link #argument()} a single expression. Syntax errors go
 * to the error listeners, and each one leaves an error node in the tree: the unexpected token, or
 * a "missing" token where one was expected.
 */
public class ScriptParseResult {

    /**
     * Every rule reads from this stream, and lookahead, rewinding and scanning back (seek, index,
     * get) all go through it.
     */
    private final CommonTokenStream input;
    /**
     * Listeners are notified in the order they were added, once per syntax error; a listener added
     * after a parse gets none of that parse's errors.
     */
    private final List<ANTLRErrorListener> listeners = new ArrayList<>();
    /**
     * Incremented by error() and never reset, so after both script() and argument() have run it
     * holds the total of both parses.
     */
    private int syntaxErrors;
    /**
     * Filled by the first rootContext() call and null until then.
     */
    private ParseContext tree;

    /**
     * The stream isn't read here; script() and argument() rewind it to the first token themselves.
     */
    public ScriptParseResult(CommonTokenStream input) {
        this.input = input;
    }

    public void addErrorListener(ANTLRErrorListener listener) {
        listeners.add(listener);
    }

    public int getNumberOfSyntaxErrors() {
        return syntaxErrors;
    }

    /** The parse tree of the whole script; it is read on the first call. */
    public ParseContext rootContext() {
        // Only this path fills the cache. Calling script() directly parses again and leaves the
        // cached tree unchanged.
        if (tree == null) {
            tree = script();
        }
        return tree;
    }

    /** Same as {@link #rootContext()}. */
    public ParseTree getTree() {
        return rootContext();
    }

    /** Same as {@link #rootContext()}. */
    public ParseTree getParseTree() {
        return rootContext();
    }

    /** Reads the whole script: source elements up to the end of input. */
    public ParseContext script() {
        // Rewinding makes every call start at the first token, wherever an earlier parse left the
        // position.
        input.seek(0);
        ParseContext ctx = begin(new ParseContext());
        // An empty script gets no Program child, only the EOF terminal that match adds below.
        if (la(1) != Token.EOF) {
            add(ctx, program(false));
        }
        // program(false) returns only at the end of input, so this normally adds the EOF terminal;
        // take leaves the position on EOF.
        match(ctx, Token.EOF);
        return end(ctx);
    }

    /** Reads the input as one expression; anything after it is an error. */
    public Argument argument() {
        input.seek(0);
        // noIn is false, so 'in' is read as an operator, as in 'a in b'.
        Argument ctx = singleExpression(false);
        // Trailing tokens are consumed one at a time: for 'a b c', errors are reported first for
        // 'b' and then for 'c'.
        while (la(1) != Token.EOF) {
            extraneous(ctx, "<EOF>");
        }
        // Overwrites the stop set by the expression rule, so the node's range also covers any
        // trailing tokens dropped above.
        ctx.stop = input.LT(-1);
        return ctx;
    }

    // ---------------------------------------------------------------------------------------------
    // tree building and error handling

    private int la(int i) {
        // On a CommonTokenStream, LA and LT skip tokens that are not on the stream's channel, so
        // every lookahead check in this parser ignores them.
        return input.LA(i);
    }

    private Token lt(int i) {
        return input.LT(i);
    }

    /**
     * Sets start to the first token the rule will read. Nodes whose first child is parsed before
     * the node type is known (binary, assignment, postfix and member nodes) set start by hand
     * instead.
     */
    private <C extends ParserRuleContext> C begin(C ctx) {
        ctx.start = lt(1);
        return ctx;
    }

    private <C extends ParserRuleContext> C end(C ctx) {
        // When a rule consumed nothing, for example when it only reported a missing token, stop is
        // the token before start.
        ctx.stop = lt(-1);
        return ctx;
    }

    private <C extends ParserRuleContext> C add(ParserRuleContext parent, C child) {
        // Null children are skipped, and the child's parent link is set as well, so getParent on a
        // node built bottom-up returns the node it was attached to.
        if (child != null) {
            parent.addChild(child);
            child.setParent(parent);
        }
        return child;
    }

    /** Adds the current token to ctx and moves past it (the end of input is never passed). */
    private void take(ParserRuleContext ctx) {
        ctx.addChild(new TerminalNodeImpl(lt(1)));
        if (la(1) != Token.EOF) {
            input.consume();
        }
    }

    /** Adds the current token to ctx if it has the given type. */
    private boolean optional(ParserRuleContext ctx, int type) {
        // The boolean tells callers whether the optional part follows, as with 'else' or '='.
        if (la(1) == type) {
            take(ctx);
            return true;
        }
        return false;
    }

    /**
     * Adds the expected token. If another token stands there and the expected one follows it, the
     * other one is dropped as extraneous; else the expected token is reported missing.
     */
    private void match(ParserRuleContext ctx, int type) {
        if (la(1) == type) {
            take(ctx);
            return;
        }
        // One-token recovery: when ')' is expected at 'x )', 'x' is reported and dropped and ')'
        // is taken. At EOF nothing can be dropped, so that case falls through to missing.
        if (la(1) != Token.EOF && la(2) == type) {
            extraneous(ctx, name(type));
            take(ctx);
            return;
        }
        // Nothing is consumed, so the caller carries on from the same token.
        missing(ctx, type, name(type));
    }

    private void error(Token offending, String message) {
        syntaxErrors++;
        for (ANTLRErrorListener listener : listeners) {
            // The recognizer and exception arguments are null, so a listener gets only the token,
            // its line and column, and the message.
            listener.syntaxError(null, offending, offending.getLine(), offending.getCharPositionInLine(), message,
                    null);
        }
    }

    /** Reports the current token as unexpected, adds it to ctx as an error node and moves past it. */
    private void extraneous(ParserRuleContext ctx, String expecting) {
        Token token = lt(1);
        error(token, "extraneous input '" + token.getText() + "' expecting " + expecting);
        ctx.addErrorNode(new ErrorNodeImpl(token));
        // Every caller reaches this only when the current token is not EOF. Consuming the token is
        // what lets their loops make progress.
        input.consume();
    }

    /** Reports what is missing at the current token and adds a missing token error node to ctx. */
    private void missing(ParserRuleContext ctx, String what) {
        missing(ctx, Token.INVALID_TYPE, what);
    }

    /**
     * Reports a missing token and adds an error node for it to ctx; the node's token has the
     * expected type, so the token accessors of ctx find it.
     */
    private void missing(ParserRuleContext ctx, int type, String what) {
        Token token = lt(1);
        error(token, "missing " + what + " at '" + token.getText() + "'");
        // The text reads like '<missing ';'>'. Line and column are copied from the current token,
        // so reports point to where the expected token should have been.
        CommonToken conjured = new CommonToken(type, "<missing " + what + ">");
        conjured.setLine(token.getLine());
        conjured.setCharPositionInLine(token.getCharPositionInLine());
        // Indices of -1 mark the token as not coming from the stream.
        conjured.setStartIndex(-1);
        conjured.setStopIndex(-1);
        conjured.setTokenIndex(-1);
        ctx.addErrorNode(new ErrorNodeImpl(conjured));
    }

    private static String name(int type) {
        // Used only to word messages; any type not listed reads as 'token' followed by its number.
        switch (type) {
            case Token.EOF: return "<EOF>";
            case OpenBracket: return "'['";
            case CloseBracket: return "']'";
            case OpenParen: return "'('";
            case CloseParen: return "')'";
            case OpenBrace: return "'{'";
            case CloseBrace: return "'}'";
            case SemiColon: return "';'";
            case Comma: return "','";
            case Assign: return "'='";
            case Colon: return "':'";
            case Arrow: return "'=>'";
            case While: return "'while'";
            case Identifier: return "Identifier";
            default: return "token " + type;
        }
    }

    /** True when a line break stands between the previous token and the current one. */
    private boolean lineTerminatorAhead() {
        Token next = lt(1);
        // Walks back from the current token over the tokens before it, and stops at the previous
        // default-channel token. Ahead of the first token, it checks every earlier token down to
        // index 0.
        for (int i = next.getTokenIndex() - 1; i >= 0; i--) {
            Token token = input.get(i);
            if (token.getChannel() == Token.DEFAULT_CHANNEL) {
                break;
            }
            if (token.getType() == LineTerminator) {
                return true;
            }
            if (token.getType() == MultiLineComment
                    && (token.getText().indexOf('\n') >= 0 || token.getText().indexOf('\r') >= 0)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isWord(int type) {
        // The range check covers the keyword types from Break to Yield, which must be numbered
        // consecutively in ScriptLexer for this to hold.
        return type == Identifier || type == NullLiteral || type == BooleanLiteral || (type >= Break && type <= Yield);
    }

    private static boolean isLiteral(int type) {
        switch (type) {
            case NullLiteral:
            case BooleanLiteral:
            case StringLiteral:
            case TemplateStringLiteral:
            case DecimalLiteral:
            case HexIntegerLiteral:
            case OctalIntegerLiteral:
            case BinaryIntegerLiteral:
            case RegularExpressionLiteral:
                return true;
            default:
                return false;
        }
    }

    private static boolean canStartExpression(int type) {
        // Consulted where an expression is optional (return, yield) and in statement()'s fallback.
        // A leading '{' never reaches it from statement(), because that case is read as a block
        // first.
        if (isLiteral(type)) {
            return true;
        }
        switch (type) {
            case Identifier:
            case This:
            case Super:
            case Function:
            case Class:
            case New:
            case Delete:
            case Void:
            case Typeof:
            case Yield:
            case OpenParen:
            case OpenBracket:
            case OpenBrace:
            case PlusPlus:
            case MinusMinus:
            case Plus:
            case Minus:
            case BitNot:
            case Not:
                return true;
            default:
                return false;
        }
    }

    private boolean isText(int i, String text) {
        // Contextual words such as 'of', 'static', 'get' and 'set' are lexed as identifiers here,
        // so they are recognised by their text.
        return la(i) == Identifier && text.equals(lt(i).getText());
    }

    // ---------------------------------------------------------------------------------------------
    // statements

    /** Source elements up to the end of input, or up to '}' in a function body. */
    private Program program(boolean inFunction) {
        Program ctx = begin(new Program());
        while (la(1) != Token.EOF && !(inFunction && la(1) == CloseBrace)) {
            // At top level a stray '}' is consumed as an error. Without this, statement() would
            // report a missing statement without consuming anything and the loop would never end.
            // Inside a function body the '}' is left for functionBody's match.
            if (la(1) == CloseBrace) {
                extraneous(ctx, "<EOF>");
            } else {
                add(ctx, sourceElement());
            }
        }
        return end(ctx);
    }

    private ModuleNode sourceElement() {
        ModuleNode ctx = begin(new ModuleNode());
        // An 'export' keyword may precede any statement and is kept as a terminal.
        optional(ctx, Export);
        add(ctx, statement());
        return end(ctx);
    }

    private FunctionBody statement() {
        FunctionBody ctx = begin(new FunctionBody());
        // Dispatch uses the first token alone, except in the default branch, which also looks at
        // the second token.
        switch (la(1)) {
            case OpenBrace:
                add(ctx, block());
                break;
            case Var:
            case Let:
            case Const:
                add(ctx, varStatement());
                break;
            case SemiColon:
                add(ctx, statementEnd());
                break;
            case Class:
                add(ctx, classDeclaration());
                break;
            case If:
                add(ctx, ifStatement());
                break;
            case Do:
                add(ctx, doStatement());
                break;
            case While:
                add(ctx, whileStatement());
                break;
            case For:
                add(ctx, forStatement());
                break;
            case Continue:
                // Continue and break share jumpStatement, which fills whichever node type is
                // passed in.
                add(ctx, jumpStatement(new NamedDeclaration()));
                break;
            case Break:
                add(ctx, jumpStatement(new ImportStatement()));
                break;
            case Return:
                add(ctx, returnStatement());
                break;
            case With:
                add(ctx, withStatement());
                break;
            case Switch:
                add(ctx, switchStatement());
                break;
            case Throw:
                add(ctx, throwStatement());
                break;
            case Try:
                add(ctx, tryStatement());
                break;
            case Debugger:
                add(ctx, debuggerStatement());
                break;
            default:
                // 'function' followed by a name is a declaration. 'function (' falls through to an
                // expression statement, where primary() reads it as a function expression.
                if (la(1) == Function && la(2) == Identifier) {
                    add(ctx, functionDeclaration());
                } else if (la(1) == Identifier && la(2) == Colon) {
                    add(ctx, labelledStatement());
                } else if (canStartExpression(la(1))) {
                    add(ctx, expressionStatement());
                } else if (la(1) == Token.EOF || la(1) == CloseBrace) {
                    missing(ctx, "statement");
                } else {
                    extraneous(ctx, "statement");
                }
        }
        return end(ctx);
    }

    private Block block() {
        Block ctx = begin(new Block());
        // An empty block '{}' gets no StatementList child, only the two brace terminals.
        match(ctx, OpenBrace);
        if (la(1) != CloseBrace && la(1) != Token.EOF) {
            add(ctx, statementList(false));
        }
        match(ctx, CloseBrace);
        return end(ctx);
    }

    /** Statements up to '}' (or to the next case or default clause inside a switch). */
    private StatementList statementList(boolean inSwitch) {
        StatementList ctx = begin(new StatementList());
        // Inside a switch, the statements stop at the next case or default label.
        while (la(1) != CloseBrace && la(1) != Token.EOF && !(inSwitch && (la(1) == Case || la(1) == Default))) {
            add(ctx, statement());
        }
        return end(ctx);
    }

    private VarStatement varStatement() {
        VarStatement ctx = begin(new VarStatement());
        // varModifier takes whatever token stands here; callers reach it only at var, let or
        // const.
        add(ctx, varModifier());
        add(ctx, declarationList(false));
        add(ctx, statementEnd());
        return end(ctx);
    }

    private VarModifier varModifier() {
        VarModifier ctx = begin(new VarModifier());
        take(ctx);
        return end(ctx);
    }

    private DeclarationList declarationList(boolean noIn) {
        DeclarationList ctx = begin(new DeclarationList());
        add(ctx, declarator(noIn));
        while (la(1) == Comma) {
            take(ctx);
            add(ctx, declarator(noIn));
        }
        return end(ctx);
    }

    private Declarator declarator(boolean noIn) {
        Declarator ctx = begin(new Declarator());
        // A '[' or '{' here starts a destructuring pattern, which is parsed with the array and
        // object literal rules.
        if (la(1) == OpenBracket) {
            add(ctx, arrayLiteral());
        } else if (la(1) == OpenBrace) {
            add(ctx, objectLiteral());
        } else {
            match(ctx, Identifier);
        }
        // noIn is passed on to the initializer, so in a for head the initializer of 'var x = a in
        // b' stops before 'in'.
        if (optional(ctx, Assign)) {
            add(ctx, singleExpression(noIn));
        }
        return end(ctx);
    }

    private StatementEnd statementEnd() {
        StatementEnd ctx = begin(new StatementEnd());
        // The ';' may be left out before EOF, before '}' or after a line break. For 'a = 1 b = 2'
        // on one line, 'b' is none of these, so a missing ';' is reported at 'b' and 'b = 2' is
        // read as the next statement.
        if (!optional(ctx, SemiColon) && la(1) != Token.EOF && la(1) != CloseBrace && !lineTerminatorAhead()) {
            missing(ctx, "';'");
        }
        return end(ctx);
    }

    private AssignmentContext expressionStatement() {
        AssignmentContext ctx = begin(new AssignmentContext());
        // A comma sequence forms one statement: 'a, b' gives a single ExpressionList.
        add(ctx, expressionSequence(false));
        add(ctx, statementEnd());
        return end(ctx);
    }

    /** '(' expressions ')' as in if, while, with and switch. */
    private void condition(ParserRuleContext ctx) {
        // All three parts are matched with recovery, so 'if x)' reports a missing '(' and still
        // reads x and the ')'.
        match(ctx, OpenParen);
        add(ctx, expressionSequence(false));
        match(ctx, CloseParen);
    }

    private ForLoop ifStatement() {
        ForLoop ctx = begin(new ForLoop());
        // take adds the keyword itself; statement() dispatched on it, so it is known to be 'if'.
        take(ctx);
        condition(ctx);
        add(ctx, statement());
        // 'else' goes to the nearest if, because the inner ifStatement takes it before control
        // returns to the outer one.
        if (optional(ctx, Else)) {
            add(ctx, statement());
        }
        return end(ctx);
    }

    private ClassDeclaration doStatement() {
        ClassDeclaration ctx = begin(new ClassDeclaration());
        take(ctx);
        add(ctx, statement());
        match(ctx, While);
        condition(ctx);
        add(ctx, statementEnd());
        return end(ctx);
    }

    private FunctionDeclarationNode whileStatement() {
        FunctionDeclarationNode ctx = begin(new FunctionDeclarationNode());
        take(ctx);
        condition(ctx);
        add(ctx, statement());
        return end(ctx);
    }

    private boolean isInOrOf() {
        return la(1) == In || isText(1, "of");
    }

    /** The four for loops: classic, with declarations, and the in/of forms of both. */
    private ParserRuleContext forStatement() {
        // 'for' and '(' are consumed before any node exists, because the node type depends on what
        // follows. forHead later adds both as terminals.
        Token forToken = lt(1);
        input.consume();
        Token paren = la(1) == OpenParen ? lt(1) : null;
        if (paren != null) {
            input.consume();
        }
        ParserRuleContext ctx;
        if (la(1) == Var || la(1) == Let || la(1) == Const) {
            VarModifier modifier = varModifier();
            // The mark is taken after the modifier, so the classic path can rewind and reread the
            // declarations as a list.
            int mark = input.index();
            Declarator first = declarator(true);
            // 'let k of obj' has no initializer and is followed by 'of', so it is a for-in/of
            // head. 'let i = 0; ...' has an initializer, so the stream is rewound to the mark.
            if (first.expression() == null && isInOrOf()) {
                ctx = forHead(new Accessor(), forToken, paren);
                add(ctx, modifier);
                add(ctx, first);
                // Takes the 'in' or 'of' token.
                take(ctx);
                add(ctx, expressionSequence(false));
            } else {
                // The first declarator is discarded and read again as the start of the declaration
                // list.
                input.seek(mark);
                ctx = forHead(new TypedMethod(), forToken, paren);
                add(ctx, modifier);
                add(ctx, declarationList(true));
                forRest(ctx);
            }
        } else if (la(1) == SemiColon) {
            ctx = forHead(new FunctionDeclaration(), forToken, paren);
            forRest(ctx);
        } else {
            // noIn stops the expression before 'in', so 'for (k in obj)' reads k alone.
            ExpressionList init = expressionSequence(true);
            // Only a single expression may precede in/of, and its ExpressionList wrapper is left
            // out of the tree. 'for (a, b in c)' takes the classic path and reports a missing ';'
            // at 'in'.
            if (init.expressions().size() == 1 && isInOrOf()) {
                ctx = forHead(new TypedFunction(), forToken, paren);
                add(ctx, init.expressions().get(0));
                take(ctx);
                add(ctx, expressionSequence(false));
            } else {
                ctx = forHead(new FunctionDeclaration(), forToken, paren);
                add(ctx, init);
                forRest(ctx);
            }
        }
        match(ctx, CloseParen);
        add(ctx, statement());
        return end(ctx);
    }

    private ParserRuleContext forHead(ParserRuleContext ctx, Token forToken, Token paren) {
        // start is the 'for' token consumed earlier; begin() would pick a later token.
        ctx.start = forToken;
        ctx.addChild(new TerminalNodeImpl(forToken));
        if (paren != null) {
            ctx.addChild(new TerminalNodeImpl(paren));
        } else {
            // Without '(' a placeholder is added in its place, so the head keeps the same child
            // order.
            missing(ctx, "'('");
        }
        return ctx;
    }

    /** '; condition? ; update?' of a classic for loop. */
    private void forRest(ParserRuleContext ctx) {
        // Both ';' are matched. The condition is omitted when the next token is ';' and the update
        // when it is ')': 'for (;;)' gives two ';' terminals and no expressions.
        match(ctx, SemiColon);
        if (la(1) != SemiColon) {
            add(ctx, expressionSequence(false));
        }
        match(ctx, SemiColon);
        if (la(1) != CloseParen) {
            add(ctx, expressionSequence(false));
        }
    }

    private ParserRuleContext jumpStatement(ParserRuleContext ctx) {
        begin(ctx);
        take(ctx);
        // A label counts only on the same line, so in 'break\nfoo' the name foo starts the next
        // statement.
        if (la(1) == Identifier && !lineTerminatorAhead()) {
            take(ctx);
        }
        add(ctx, statementEnd());
        return end(ctx);
    }

    private KeywordDeclaration returnStatement() {
        KeywordDeclaration ctx = begin(new KeywordDeclaration());
        take(ctx);
        // When a line break follows 'return', nothing is returned and the next line is a separate
        // statement.
        if (canStartExpression(la(1)) && !lineTerminatorAhead()) {
            add(ctx, expressionSequence(false));
        }
        add(ctx, statementEnd());
        return end(ctx);
    }

    private IfStatement withStatement() {
        IfStatement ctx = begin(new IfStatement());
        take(ctx);
        condition(ctx);
        add(ctx, statement());
        return end(ctx);
    }

    private ConditionalBlock switchStatement() {
        ConditionalBlock ctx = begin(new ConditionalBlock());
        take(ctx);
        condition(ctx);
        add(ctx, caseBlock());
        return end(ctx);
    }

    private BraceBlockNode caseBlock() {
        BraceBlockNode ctx = begin(new BraceBlockNode());
        match(ctx, OpenBrace);
        while (la(1) != CloseBrace && la(1) != Token.EOF) {
            if (la(1) == Case) {
                // Consecutive case clauses are grouped under one DefaultNode. 'case 1: case 2:
                // default: case 3:' gives DefaultNode(1, 2), then LabelStatement, then
                // DefaultNode(3).
                DefaultNode clauses = begin(new DefaultNode());
                while (la(1) == Case) {
                    add(clauses, caseClause());
                }
                add(ctx, end(clauses));
            } else if (la(1) == Default) {
                LabelStatement clause = begin(new LabelStatement());
                take(clause);
                match(clause, Colon);
                // A default with nothing after its ':' gets no StatementList.
                if (la(1) != CloseBrace && la(1) != Case && la(1) != Default && la(1) != Token.EOF) {
                    add(clause, statementList(true));
                }
                add(ctx, end(clause));
            } else {
                // Any other token directly in the block is dropped, one token at a time.
                extraneous(ctx, "'case'");
            }
        }
        match(ctx, CloseBrace);
        return end(ctx);
    }

    private CaseClause caseClause() {
        CaseClause ctx = begin(new CaseClause());
        take(ctx);
        add(ctx, expressionSequence(false));
        match(ctx, Colon);
        // statementList(true) stops at the next case or default, so each fall-through body stays
        // with its own clause.
        if (la(1) != CloseBrace && la(1) != Case && la(1) != Default && la(1) != Token.EOF) {
            add(ctx, statementList(true));
        }
        return end(ctx);
    }

    private PropertyInit labelledStatement() {
        PropertyInit ctx = begin(new PropertyInit());
        // statement()'s lookahead has already confirmed both tokens: the label identifier, then
        // ':'.
        take(ctx);
        take(ctx);
        add(ctx, statement());
        return end(ctx);
    }

    private KeywordExpression throwStatement() {
        KeywordExpression ctx = begin(new KeywordExpression());
        take(ctx);
        // Unlike return, the expression is required and there is no line-break check.
        add(ctx, expressionSequence(false));
        add(ctx, statementEnd());
        return end(ctx);
    }

    private TryStatement tryStatement() {
        TryStatement ctx = begin(new TryStatement());
        take(ctx);
        add(ctx, block());
        if (la(1) == Catch) {
            CatchClause clause = begin(new CatchClause());
            // The catch binding must be a single identifier in parentheses; each of the three
            // tokens is matched with recovery.
            take(clause);
            match(clause, OpenParen);
            match(clause, Identifier);
            match(clause, CloseParen);
            add(clause, block());
            add(ctx, end(clause));
        }
        if (la(1) == Finally) {
            FinallyClause clause = begin(new FinallyClause());
            take(clause);
            add(clause, block());
            add(ctx, end(clause));
        }
        // With neither clause present, a placeholder is added after the try block. The two
        // accessors look for the clause nodes added above.
        if (ctx.catchClause() == null && ctx.finallyClause() == null) {
            missing(ctx, "'catch' or 'finally'");
        }
        return end(ctx);
    }

    private SemicolonStatement debuggerStatement() {
        SemicolonStatement ctx = begin(new SemicolonStatement());
        take(ctx);
        add(ctx, statementEnd());
        return end(ctx);
    }

    private FunctionWithParams functionDeclaration() {
        FunctionWithParams ctx = begin(new FunctionWithParams());
        // statement() calls this only when 'function' is followed by an identifier, so the match
        // below normally succeeds directly.
        take(ctx);
        match(ctx, Identifier);
        functionRest(ctx);
        return end(ctx);
    }

    /** '(' parameters? ')' '{' body '}' of functions and methods. */
    private void functionRest(ParserRuleContext ctx) {
        // An empty list '()' gets no ParameterList child.
        match(ctx, OpenParen);
        if (la(1) != CloseParen) {
            add(ctx, formalParameterList());
        }
        match(ctx, CloseParen);
        functionBody(ctx);
    }

    private void functionBody(ParserRuleContext ctx) {
        match(ctx, OpenBrace);
        // Unlike block(), a body node is always added, even for '{}', so every function has one
        // between its braces.
        BodyElements body = begin(new BodyElements());
        if (la(1) != CloseBrace && la(1) != Token.EOF) {
            add(body, program(true));
        }
        add(ctx, end(body));
        match(ctx, CloseBrace);
    }

    private ParameterList formalParameterList() {
        ParameterList ctx = begin(new ParameterList());
        // A single destructuring pattern stands for the whole list; anything after it is left for
        // the caller's ')' match.
        if (la(1) == OpenBracket) {
            add(ctx, arrayLiteral());
        } else if (la(1) == OpenBrace) {
            add(ctx, objectLiteral());
        } else {
            // For 'a, b = 1, ...c' this gives Parameter a, ',', Parameter b with '=' and 1, ',',
            // then the rest element, which always ends the list.
            while (true) {
                if (la(1) == Ellipsis) {
                    TypeAnnotation rest = begin(new TypeAnnotation());
                    take(rest);
                    match(rest, Identifier);
                    add(ctx, end(rest));
                    break;
                }
                Parameter parameter = begin(new Parameter());
                match(parameter, Identifier);
                if (optional(parameter, Assign)) {
                    add(parameter, singleExpression(false));
                }
                add(ctx, end(parameter));
                if (!optional(ctx, Comma)) {
                    break;
                }
            }
        }
        return end(ctx);
    }

    private VarKeywordDecl classDeclaration() {
        VarKeywordDecl ctx = begin(new VarKeywordDecl());
        take(ctx);
        match(ctx, Identifier);
        // The heritage clause and the body come from classTail, which class expressions in
        // primary() also use.
        add(ctx, classTail());
        return end(ctx);
    }

    private SwitchBlock classTail() {
        SwitchBlock ctx = begin(new SwitchBlock());
        if (optional(ctx, Extends)) {
            add(ctx, singleExpression(false));
        }
        match(ctx, OpenBrace);
        while (la(1) != CloseBrace && la(1) != Token.EOF) {
            // Stray semicolons between members are kept as terminals.
            if (!optional(ctx, SemiColon)) {
                int mark = input.index();
                SwitchCase element = begin(new SwitchCase());
                // The keyword static, or the word static when not followed by '(', marks a static
                // member; 'static()' is a method named static.
                if (la(1) == Static || (isText(1, "static") && la(2) != OpenParen)) {
                    take(element);
                }
                add(element, methodDefinition());
                add(ctx, end(element));
                // If methodDefinition consumed nothing, the current token is skipped as extraneous
                // so the loop can't repeat at the same token.
                if (input.index() == mark) {
                    extraneous(ctx, "'}'");
                }
            }
        }
        match(ctx, CloseBrace);
        return end(ctx);
    }

    private boolean isAccessor(String kind) {
        // For example, 'get()' is a method named get, 'get: 1' is a property and '{ get }' is a
        // shorthand; only 'get x()' starts a getter.
        return isText(1, kind) && la(2) != OpenParen && la(2) != Colon && la(2) != Comma && la(2) != CloseBrace
                && la(2) != Assign;
    }

    private MethodDefinition methodDefinition() {
        MethodDefinition ctx = begin(new MethodDefinition());
        // A leading '*' marks a generator. The rest is read by a nested call, so '* foo() {}'
        // gives a MethodDefinition holding '*' and another MethodDefinition.
        if (la(1) == Multiply) {
            take(ctx);
            add(ctx, methodDefinition());
        } else if (isAccessor("get")) {
            // A getter's parameter list must be empty and is matched as '(' and ')'. A setter goes
            // through functionRest and accepts any parameter list.
            add(ctx, accessorName(new Getter()));
            match(ctx, OpenParen);
            match(ctx, CloseParen);
            functionBody(ctx);
        } else if (isAccessor("set")) {
            add(ctx, accessorName(new Setter()));
            functionRest(ctx);
        } else {
            add(ctx, propertyName());
            functionRest(ctx);
        }
        return end(ctx);
    }

    /** 'get' or 'set' followed by the property name. */
    private <C extends ParserRuleContext> C accessorName(C ctx) {
        begin(ctx);
        // Takes the 'get' or 'set' word that isAccessor has already checked.
        take(ctx);
        add(ctx, propertyName());
        return end(ctx);
    }

    private PropertyName propertyName() {
        PropertyName ctx = begin(new PropertyName());
        // Any token isWord accepts can serve as a name, as can string and numeric literals.
        // Template strings and regular expressions are not accepted.
        if (isWord(la(1))) {
            add(ctx, identifierName());
        } else if (la(1) == StringLiteral || la(1) == DecimalLiteral || la(1) == HexIntegerLiteral
                || la(1) == OctalIntegerLiteral || la(1) == BinaryIntegerLiteral) {
            take(ctx);
        } else {
            // Nothing is consumed on failure; the caller carries on at the same token.
            missing(ctx, "property name");
        }
        return end(ctx);
    }

    private StringArgumentContext identifierName() {
        StringArgumentContext ctx = begin(new StringArgumentContext());
        // Reached after '.' in members() and from propertyName, so keywords in isWord's range work
        // as member names.
        if (isWord(la(1))) {
            take(ctx);
        } else {
            missing(ctx, "Identifier");
        }
        return end(ctx);
    }

    // ---------------------------------------------------------------------------------------------
    // expressions

    private ExpressionList expressionSequence(boolean noIn) {
        ExpressionList ctx = begin(new ExpressionList());
        add(ctx, singleExpression(noIn));
        // Comma operator: each ',' is kept as a terminal between the expressions, and noIn applies
        // to all of them.
        while (la(1) == Comma) {
            take(ctx);
            add(ctx, singleExpression(noIn));
        }
        return end(ctx);
    }

    private Argument singleExpression(boolean noIn) {
        // The arrow check comes first; otherwise '(a, b) => a' would be read as a parenthesized
        // expression that then stops at '=>'.
        if (isArrowAhead()) {
            return arrowFunction(noIn);
        }
        // 'yield' takes an operand only if one starts on the same line, so 'yield\nx' yields
        // nothing.
        if (la(1) == Yield) {
            YieldExpression ctx = begin(new YieldExpression());
            take(ctx);
            if (canStartExpression(la(1)) && !lineTerminatorAhead()) {
                add(ctx, singleExpression(noIn));
            }
            return end(ctx);
        }
        // The left side is parsed as a full conditional expression before any assignment operator
        // is seen, and it is used as the target whatever its form.
        Argument left = conditional(noIn);
        Argument ctx;
        switch (la(1)) {
            case Assign:
                ctx = new AssignmentExpression();
                break;
            case MultiplyAssign:
            case DivideAssign:
            case ModulusAssign:
            case PlusAssign:
            case MinusAssign:
            case LeftShiftArithmeticAssign:
            case RightShiftArithmeticAssign:
            case RightShiftLogicalAssign:
            case BitAndAssign:
            case BitXorAssign:
            case BitOrAssign:
                ctx = new CompoundAssignmentExpression();
                break;
            default:
                return left;
        }
        ctx.start = left.start;
        add(ctx, left);
        take(ctx);
        // The right side recurses into singleExpression, so assignment groups to the right: 'a = b
        // = c' gives a = (b = c).
        add(ctx, singleExpression(noIn));
        return end(ctx);
    }

    private Argument conditional(boolean noIn) {
        Argument test = binary(0, noIn);
        if (la(1) != QuestionMark) {
            return test;
        }
        Conditional ctx = new Conditional();
        ctx.start = test.start;
        add(ctx, test);
        take(ctx);
        // 'in' is allowed in the middle branch even inside a for head, since ':' ends that branch.
        // Only the last branch inherits noIn.
        add(ctx, singleExpression(false));
        match(ctx, Colon);
        add(ctx, singleExpression(noIn));
        return end(ctx);
    }

    /** Precedence of a binary operator, from 0 (||) to 9 (*, /, %); -1 if the token is none. */
    private static int precedence(int type, boolean noIn) {
        // Higher numbers bind tighter: 'a || b && c' groups as a || (b && c), because && (1)
        // outranks || (0).
        switch (type) {
            case Or: return 0;
            case And: return 1;
            case BitOr: return 2;
            case BitXOr: return 3;
            case BitAnd: return 4;
            case Equals:
            case NotEquals:
            case IdentityEquals:
            case IdentityNotEquals:
                return 5;
            case LessThan:
            case MoreThan:
            case LessThanEquals:
            case GreaterThanEquals:
            case Instanceof:
                return 6;
            // Under noIn, 'in' is not an operator, so binary() stops before it and the for head
            // can take it.
            case In: return noIn ? -1 : 6;
            case LeftShiftArithmetic:
            case RightShiftArithmetic:
            case RightShiftLogical:
                return 7;
            case Plus:
            case Minus:
                return 8;
            case Multiply:
            case Divide:
            case Modulus:
                return 9;
            default: return -1;
        }
    }

    /** The node for a binary operator. */
    private static Argument binaryNode(int type) {
        // Each level maps to one node type, except level 6, where instanceof and in get their own.
        // noIn is false here so that 'in' maps to 6. Level 9 falls to the default.
        switch (precedence(type, false)) {
            case 0: return new LogicalOrExpression();
            case 1: return new LogicalAndExpression();
            case 2: return new BitOrExpression();
            case 3: return new BitXorExpression();
            case 4: return new BitAndExpression();
            case 5: return new EqualityExpression();
            case 6:
                if (type == Instanceof) {
                    return new InstanceofExpression();
                }
                return type == In ? new InExpression() : new RelationalExpression();
            case 7: return new ShiftExpression();
            case 8: return new AdditiveExpressionContext();
            default: return new MultiplicativeExpression();
        }
    }

    /** Binary operators of at least the given precedence, all left associative. */
    private Argument binary(int minPrecedence, boolean noIn) {
        // Precedence climbing: each right operand is read with the minimum raised by one, so it
        // absorbs only tighter operators. Equal ones are left to this loop, which nests them to
        // the left.
        Argument left = unary();
        int precedence;
        while ((precedence = precedence(la(1), noIn)) >= minPrecedence) {
            Argument ctx = binaryNode(la(1));
            ctx.start = left.start;
            add(ctx, left);
            take(ctx);
            // For 'a - b * c - d': after a, '-' (level 8) reads b * c at level 9 and stops at the
            // second '-' (8 < 9); the loop then wraps (a - b * c) - d.
            add(ctx, binary(precedence + 1, noIn));
            left = end(ctx);
        }
        return left;
    }

    private Argument unary() {
        Argument ctx;
        // Prefix operators nest by recursion, so '!-x' gives Unary(!, Unary(-, x)). Prefix ++ and
        // -- get the same node type as the other unary operators.
        switch (la(1)) {
            case Delete:
                ctx = new DeleteExpression();
                break;
            case Void:
                ctx = new VoidExpression();
                break;
            case Typeof:
                ctx = new TypeofExpression();
                break;
            case PlusPlus:
            case MinusMinus:
            case Plus:
            case Minus:
            case BitNot:
            case Not:
                ctx = new UnaryExpression();
                break;
            default:
                return postfix();
        }
        begin(ctx);
        take(ctx);
        add(ctx, unary());
        return end(ctx);
    }

    private Argument postfix() {
        Argument operand = leftHandSide();
        // A postfix ++ or -- must be on the operand's line; in 'a\n++b' the '++' is left to begin
        // the next statement.
        if ((la(1) == PlusPlus || la(1) == MinusMinus) && !lineTerminatorAhead()) {
            PostfixExpression ctx = new PostfixExpression();
            ctx.start = operand.start;
            add(ctx, operand);
            take(ctx);
            return end(ctx);
        }
        return operand;
    }

    private Argument leftHandSide() {
        // A 'new' form is read by newExpression; in either case members() then reads the chain of
        // accesses and calls that follows.
        Argument target = la(1) == New ? newExpression() : primary();
        return members(target, true);
    }

    /** Member accesses (and calls, if allowed) following the target. */
    private Argument members(Argument target, boolean calls) {
        // Each access wraps the target built so far, so 'a.b[c](d)' nests to the left as
        // Call(Index(Member(a, b), c), d).
        while (true) {
            Argument ctx;
            if (la(1) == Dot) {
                ctx = new MethodCallContext();
                ctx.start = target.start;
                add(ctx, target);
                take(ctx);
                add(ctx, identifierName());
            } else if (la(1) == OpenBracket) {
                ctx = new IndexAccessContext();
                ctx.start = target.start;
                add(ctx, target);
                take(ctx);
                add(ctx, expressionSequence(false));
                match(ctx, CloseBracket);
            } else if (calls && la(1) == OpenParen) {
                ctx = new CallNode();
                ctx.start = target.start;
                add(ctx, target);
                add(ctx, arguments());
            } else {
                return target;
            }
            target = end(ctx);
        }
    }

    private NewExpression newExpression() {
        NewExpression ctx = begin(new NewExpression());
        take(ctx);
        // Member accesses are read but calls are not: 'new a.b(c)' gives NewExpression(new, a.b,
        // (c)). In 'new new X()()', the inner new gets the first argument list and the outer one
        // the second.
        add(ctx, members(la(1) == New ? newExpression() : primary(), false));
        // Without '(' the node has no ArgumentList, as in 'new X'.
        if (la(1) == OpenParen) {
            add(ctx, arguments());
        }
        return end(ctx);
    }

    private ArgumentList arguments() {
        ArgumentList ctx = begin(new ArgumentList());
        match(ctx, OpenParen);
        // A trailing comma is allowed: in 'f(a,)' the loop ends at ')' right after the comma.
        while (la(1) != CloseParen && la(1) != Token.EOF) {
            // A spread must be a single identifier and ends the list; anything after it is left to
            // the ')' match.
            if (la(1) == Ellipsis) {
                RestArgument rest = begin(new RestArgument());
                take(rest);
                match(rest, Identifier);
                add(ctx, end(rest));
                break;
            }
            add(ctx, singleExpression(false));
            if (!optional(ctx, Comma)) {
                break;
            }
        }
        match(ctx, CloseParen);
        return end(ctx);
    }

    private Argument primary() {
        int type = la(1);
        if (type == Function) {
            FunctionDefinition ctx = begin(new FunctionDefinition());
            take(ctx);
            // Function and class expressions may omit the name.
            optional(ctx, Identifier);
            functionRest(ctx);
            return end(ctx);
        }
        if (type == Class) {
            ConstDeclaration ctx = begin(new ConstDeclaration());
            take(ctx);
            optional(ctx, Identifier);
            add(ctx, classTail());
            return end(ctx);
        }
        if (type == Identifier || type == This || type == Super) {
            DbReferenceContext ctx = begin(new DbReferenceContext());
            take(ctx);
            return end(ctx);
        }
        if (isLiteral(type)) {
            // Literals are wrapped twice: the outer LiteralContext holds an inner Literal, which
            // holds the token.
            LiteralContext ctx = begin(new LiteralContext());
            Literal literal = begin(new Literal());
            take(literal);
            add(ctx, end(literal));
            return end(ctx);
        }
        if (type == OpenBracket) {
            return arrayLiteral();
        }
        if (type == OpenBrace) {
            return objectLiteral();
        }
        if (type == OpenParen) {
            ParenthesizedExpression ctx = begin(new ParenthesizedExpression());
            take(ctx);
            add(ctx, expressionSequence(false));
            match(ctx, CloseParen);
            return end(ctx);
        }
        InvalidExpression ctx = begin(new InvalidExpression());
        // Tokens that close or separate something are reported missing without being consumed, so
        // the enclosing rule can still match them. '(a + )' reports a missing expression at ')',
        // and the parentheses still close. Any other token is consumed as extraneous.
        if (type == Token.EOF || type == CloseParen || type == CloseBracket || type == CloseBrace
                || type == SemiColon || type == Comma || type == Colon) {
            missing(ctx, "expression");
        } else {
            extraneous(ctx, "expression");
        }
        return end(ctx);
    }

    private ArrayLiteral arrayLiteral() {
        ArrayLiteral ctx = begin(new ArrayLiteral());
        match(ctx, OpenBracket);
        // '[1,,2]' gives 1, two ',' terminals taken by the optional at the loop head, then 2; a
        // hole is only a ',' terminal with no element node.
        while (la(1) != CloseBracket && la(1) != Token.EOF) {
            if (optional(ctx, Comma)) {
                continue;
            }
            if (la(1) == Ellipsis) {
                // A spread element here is '...' followed by a single identifier.
                PropertyDecl spread = begin(new PropertyDecl());
                take(spread);
                match(spread, Identifier);
                add(ctx, end(spread));
            } else {
                add(ctx, singleExpression(false));
            }
            // When no ',' follows an element, the list ends and ']' is matched with recovery.
            if (la(1) != Comma) {
                break;
            }
        }
        match(ctx, CloseBracket);
        return end(ctx);
    }

    private ObjectLiteral objectLiteral() {
        ObjectLiteral ctx = begin(new ObjectLiteral());
        match(ctx, OpenBrace);
        while (la(1) != CloseBrace && la(1) != Token.EOF) {
            add(ctx, propertyAssignment());
            // A trailing comma before '}' is allowed, as in '{a: 1,}'.
            if (!optional(ctx, Comma)) {
                break;
            }
        }
        match(ctx, CloseBrace);
        return end(ctx);
    }

    private ParserRuleContext propertyAssignment() {
        // A computed key '[expr]' must be followed by ':' and a value.
        if (la(1) == OpenBracket) {
            ComputedMember ctx = begin(new ComputedMember());
            take(ctx);
            add(ctx, singleExpression(false));
            match(ctx, CloseBracket);
            match(ctx, Colon);
            add(ctx, singleExpression(false));
            return end(ctx);
        }
        if (isAccessor("get")) {
            EmptyParamFunction ctx = begin(new EmptyParamFunction());
            add(ctx, accessorName(new Getter()));
            match(ctx, OpenParen);
            match(ctx, CloseParen);
            functionBody(ctx);
            return end(ctx);
        }
        if (isAccessor("set")) {
            ArgFunction ctx = begin(new ArgFunction());
            add(ctx, accessorName(new Setter()));
            match(ctx, OpenParen);
            // A setter here takes exactly one identifier, whereas a class setter accepts any
            // parameter list.
            match(ctx, Identifier);
            match(ctx, CloseParen);
            functionBody(ctx);
            return end(ctx);
        }
        if (la(1) == Multiply) {
            ExpressionWrap ctx = begin(new ExpressionWrap());
            add(ctx, methodDefinition());
            return end(ctx);
        }
        // The first token is saved because propertyName consumes it before the node type is known;
        // the chosen node's start is set from it.
        Token first = lt(1);
        PropertyName name = propertyName();
        // For 'name(', the name already read becomes the first child of a MethodDefinition.
        if (la(1) == OpenParen) {
            ExpressionWrap ctx = begin(new ExpressionWrap());
            ctx.start = first;
            MethodDefinition method = new MethodDefinition();
            method.start = first;
            add(method, name);
            functionRest(method);
            add(ctx, end(method));
            return end(ctx);
        }
        // Shorthand is allowed only for a plain identifier key: '{a, b}' returns bare PropertyName
        // nodes, while '{1}' goes on and reports a missing ':'.
        if ((la(1) == Comma || la(1) == CloseBrace) && first.getType() == Identifier) {
            // shorthand property: the name alone
            return name;
        }
        MemberAccess ctx = new MemberAccess();
        ctx.start = first;
        add(ctx, name);
        // '=' is accepted in place of ':', as in the pattern '{a = 1}'. With neither, match
        // reports a missing ':' or drops one stray token that stands before a ':'.
        if (!optional(ctx, Colon) && !optional(ctx, Assign)) {
            match(ctx, Colon);
        }
        add(ctx, singleExpression(false));
        return end(ctx);
    }

    /** True at "name =>" or at "(...) =>". */
    private boolean isArrowAhead() {
        if (la(1) == Identifier) {
            return la(2) == Arrow;
        }
        if (la(1) != OpenParen) {
            return false;
        }
        // depth counts '(', '[' and '{' together, and the scan stops at the token that brings it
        // back to zero. For '(a, [b]) => a', depth reaches 0 at ')' and the next token is '=>'.
        int depth = 0;
        for (int i = 1; ; i++) {
            int type = la(i);
            // If the input ends before the brackets balance, the construct is not an arrow
            // function.
            if (type == Token.EOF) {
                return false;
            }
            if (type == OpenParen || type == OpenBracket || type == OpenBrace) {
                depth++;
            } else if (type == CloseParen || type == CloseBracket || type == CloseBrace) {
                depth--;
                if (depth == 0) {
                    return la(i + 1) == Arrow;
                }
            }
        }
    }

    private ArrowFunctionExpression arrowFunction(boolean noIn) {
        ArrowFunctionExpression ctx = begin(new ArrowFunctionExpression());
        // A single unparenthesized parameter is kept as a bare terminal.
        if (la(1) == Identifier) {
            take(ctx);
        } else {
            ArrowParameters parameters = begin(new ArrowParameters());
            take(parameters);
            // '() =>' gets ArrowParameters with no list; otherwise the full parameter syntax
            // applies, including defaults, rest and a destructuring pattern.
            if (la(1) != CloseParen) {
                add(parameters, formalParameterList());
            }
            match(parameters, CloseParen);
            add(ctx, end(parameters));
        }
        match(ctx, Arrow);
        // A '{' after '=>' starts a block body, so an object literal body must be wrapped in
        // parentheses. Any other body is a single expression that inherits noIn.
        if (la(1) == OpenBrace) {
            add(ctx, block());
        } else {
            add(ctx, singleExpression(noIn));
        }
        return end(ctx);
    }
}
