/*
 * Pretty-prints a parsed script back to text by walking its parse tree with a visitor that appends
 * to one shared StringBuilder. The static entry points either lex and parse source text or take an
 * existing tree. They create a fresh formatter, visit the root and return the buffer; every entry
 * point except formatTree trims its tail first. Visit methods write keywords and tokens themselves
 * and add fixed spacing. openBlock, closeBlock and newlineIndent track an indent level that sets
 * the leading spaces of each new line. Many methods trim trailing whitespace after a child so the
 * next token continues on the same line, such as an else or catch after a closing brace.
 */
package t3.utils.format;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.bson2.script.parser.InstanceofExpression;
import t3.utils.bson2.script.parser.Block;
import t3.utils.bson2.script.parser.ImportStatement;
import t3.utils.bson2.script.parser.BraceBlockNode;
import t3.utils.bson2.script.parser.CaseClause;
import t3.utils.bson2.script.parser.CatchClause;
import t3.utils.bson2.script.parser.VarKeywordDecl;
import t3.utils.bson2.script.parser.SwitchCase;
import t3.utils.bson2.script.parser.ConstDeclaration;
import t3.utils.bson2.script.parser.SwitchBlock;
import t3.utils.bson2.script.parser.ComputedMember;
import t3.utils.bson2.script.parser.NamedDeclaration;
import t3.utils.bson2.script.parser.SemicolonStatement;
import t3.utils.bson2.script.parser.LabelStatement;
import t3.utils.bson2.script.parser.RelationalExpression;
import t3.utils.bson2.script.parser.ClassDeclaration;
import t3.utils.bson2.script.parser.Program;
import t3.utils.bson2.script.parser.ExpressionStatement;
import t3.utils.bson2.script.parser.StatementEnd;
import t3.utils.bson2.script.parser.InExpression;
import t3.utils.shell.script.tree.ExpressionList;
import t3.utils.bson2.script.parser.FinallyClause;
import t3.utils.bson2.script.parser.TypedFunction;
import t3.utils.bson2.script.parser.FunctionDeclaration;
import t3.utils.bson2.script.parser.Accessor;
import t3.utils.bson2.script.parser.TypedMethod;
import t3.utils.bson2.script.parser.Parameter;
import t3.utils.bson2.script.parser.ParameterList;
import t3.utils.bson2.script.parser.FunctionWithParams;
import t3.utils.bson2.script.parser.FunctionDefinition;
import t3.utils.bson2.script.parser.DefaultNode;
import t3.utils.bson2.script.parser.YieldExpression;
import t3.utils.bson2.script.parser.SwitchStatement;
import t3.utils.bson2.script.parser.ForLoop;
import t3.utils.bson2.script.parser.LogicalAndExpression;
import t3.utils.bson2.script.parser.EqualityExpression;
import t3.utils.bson2.script.parser.PropertyInit;
import t3.utils.bson2.script.parser.RestArgument;
import t3.utils.bson2.script.parser.PropertyDecl;
import t3.utils.bson2.script.parser.TypeAnnotation;
import t3.utils.bson2.script.parser.LogicalOrExpression;
import t3.utils.bson2.script.parser.BitOrExpression;
import t3.utils.bson2.script.parser.MethodDefinition;
import t3.utils.bson2.script.parser.ExpressionWrap;
import t3.utils.bson2.script.parser.ShiftExpression;
import t3.utils.bson2.script.parser.CompoundAssignmentExpression;
import t3.utils.bson2.script.parser.BracedBlock;
import t3.utils.bson2.script.parser.ParseContext;
import t3.utils.bson2.script.parser.MemberAccess;
import t3.utils.bson2.script.parser.EmptyParamFunction;
import t3.utils.bson2.script.parser.ArgFunction;
import t3.utils.bson2.script.parser.AssignmentExpression;
import t3.utils.bson2.script.parser.KeywordDeclaration;
import t3.utils.bson2.script.parser.ArrowFunctionExpression;
import t3.utils.bson2.script.parser.KeywordValue;
import t3.utils.bson2.script.parser.ReturnStatement;
import t3.utils.bson2.script.parser.Argument;
import t3.utils.bson2.script.parser.ModuleNode;
import t3.utils.shell.script.tree.FunctionBody;
import t3.utils.bson2.script.parser.StatementList;
import t3.utils.bson2.script.parser.ConditionalBlock;
import t3.utils.bson2.script.parser.Conditional;
import t3.utils.bson2.script.parser.KeywordExpression;
import t3.utils.bson2.script.parser.TryStatement;
import t3.utils.bson2.script.parser.BitAndExpression;
import t3.utils.bson2.script.parser.ThrowStatement;
import t3.utils.bson2.script.parser.Declarator;
import t3.utils.bson2.script.parser.DeclarationList;
import t3.utils.bson2.script.parser.VarStatement;
import t3.utils.bson2.script.parser.TypeofExpression;
import t3.utils.bson2.script.parser.FunctionDeclarationNode;
import t3.utils.bson2.script.parser.IfStatement;
import t3.utils.bson2.script.parser.BaseVisitor;
import t3.utils.bson2.script.parser.TokenStream;
import t3.utils.bson2.script.parser.MultiplicativeExpression;
import t3.utils.bson2.script.parser.ArgumentList;
import t3.utils.bson2.parser.tree.ArrayLiteral;
import t3.utils.bson2.script.parser.BitXorExpression;
import t3.utils.bson2.script.parser.VoidExpression;
import t3.utils.bson2.script.parser.NewExpression;
import t3.utils.bson2.script.parser.DeleteExpression;
import t3.utils.bson2.script.parser.AdditiveExpression;
import t3.utils.bson2.script.parser.ScriptLexer;
import t3.utils.bson2.script.parser.Parser;

/**
 * Editor that formats code pretty printing it.
 */
public class CodeFormatter extends BaseVisitor {

    /**
     * Number of spaces per indent level. newlineIndent writes indentLevel times this many spaces,
     * and trimIndentSpaces removes at most this many, so both stay in step if it changes.
     */
    private static final int INDENT_SIZE = 2;

    /**
     * Output buffer that every visit method appends to. Each formatter instance serves one run, so
     * the buffer starts empty for each format call.
     */
    private final StringBuilder out = new StringBuilder();

    /**
     * Current block depth. openBlock raises it and closeBlock lowers it, so every openBlock must
     * be matched by exactly one closeBlock or later lines are indented wrongly.
     */
    private int indentLevel;

    /**
     * Formats the script by pretty print formatting it.
     *
     * @param script The script to format
     * @return the pretty printed script.
     */
    public static String formatString(String script) {
        // Lexes, tokenizes and parses the text, then formats the root context. A syntax error that
        // leaves an error node in the tree makes visitErrorNode throw instead of returning text.
        ScriptLexer scriptLexer = new ScriptLexer(script);
        TokenStream stream = scriptLexer.configure(true).tokenize();
        Parser parser = new Parser(stream);

        return format(parser.parse().rootContext());
    }

    /**
     * Formats given parse context.
     * returns the pretty printed context.
     */
    public static String format(ParseContext context) {
        // A new instance per call gives an empty buffer and indent level zero, so separate calls
        // never share state.
        CodeFormatter editor = new CodeFormatter();
        editor.visit(context);
        StringBuilder out = editor.out;
        // The result drops trailing whitespace, including the newline and indent spaces left by
        // the last statement.
        trimTrailing(out);
        return out.toString();
    }

    /**
     * Formats given parse context.
     * returns the pretty printed context.
     */
    public static String formatProgram(ModuleNode context) {
        // Same steps as format, but the root is a module item, so visiting it dispatches to
        // visitModuleItem.
        CodeFormatter editor = new CodeFormatter();
        editor.visit(context);
        StringBuilder out = editor.out;
        trimTrailing(out);
        return out.toString();
    }

    /**
     * Removes trailing whitespace, also between trailing closing delimiters.
     */
    static void trimTrailing(StringBuilder out) {
        // Scans backwards from the end. For example "a ;\n" loses the '\n', keeps ';', then loses
        // the space before it and stops at 'a', giving "a;". "}\n" stops at '}' after deleting the
        // newline, giving "}".
        int i = out.length() - 1;
        final String delim = ";])";
        while (i >= 0) {
            char ch = out.charAt(i);
            // Any of ';', ']' or ')' is kept, and the scan goes on past it to the whitespace
            // in front of it. A '}' ends the scan, so the line layout before it stays.
            if (delim.indexOf(ch) >= 0) {
                i--;
                continue;
            }
            if (!Character.isWhitespace(ch)) {
                break;
            }
            // Deleting at i only shifts characters after i, and those have already been scanned,
            // so decrementing i still points at the next character to check.
            out.deleteCharAt(i);
            i--;
        }
    }

    /**
     * Formats a parse tree as well as it can.
     *
     * @param tree The parse tree.
     * @return The formatted string.
     */
    protected static String formatTree(ParseTree tree) {
        // Unlike format, the buffer is not trimmed, so the result can end in a newline followed by
        // indent spaces.
        CodeFormatter editor = new CodeFormatter();
        editor.visit(tree);
        return editor.out.toString();
    }

    /**
     * Instances come only from the static entry points, each of which uses one instance for one
     * tree.
     */
    private CodeFormatter() {
    }

    /**
     * Starts a new line at the current depth. At indentLevel 2 this writes '\n' followed by 4
     * spaces.
     */
    private void newlineIndent() {
        out.append('\n');
        for (int i = 0, numSpaces = indentLevel * INDENT_SIZE; i < numSpaces; i++) {
            out.append(' ');
        }
    }

    /**
     * Removes up to INDENT_SIZE trailing spaces, stopping at the first non-space. After a newline
     * written at depth n, this moves the cursor back to depth n-1. If the last character is not a
     * space, nothing is removed.
     */
    private void trimIndentSpaces() {
        for (int i = 0; out.length() > 0 && i < INDENT_SIZE; i++) {
            if (out.charAt(out.length() - 1) != ' ') {
                break;
            }
            out.deleteCharAt(out.length() - 1);
        }
    }

    /**
     * Unlike trimIndentSpaces, this removes every trailing whitespace character, newlines
     * included. Callers use it to pull the next token up onto the line of the preceding '}'.
     */
    private void trimTrailingWhitespace() {
        while (out.length() > 0 && Character.isWhitespace(out.charAt(out.length() - 1))) {
            out.deleteCharAt(out.length() - 1);
        }
    }

    /**
     * The depth is raised before the line break, so the first line inside the brace is already
     * indented one level deeper.
     */
    private void openBlock() {
        indentLevel++;
        out.append('{');
        newlineIndent();
    }

    /**
     * Lowers the depth and trims one level of indent spaces, then writes '}'. A block opened at
     * depth 0 holding "x;" produces "{\n  x;\n" and then closes as "{\n  x;\n}".
     */
    private void closeBlock() {
        indentLevel--;
        trimIndentSpaces();
        out.append('}');
    }

    /**
     * Formats a body and then starts a new line at the current depth.
     */
    private Void visitBody(FunctionBody ctx) {
        return visitBodyWithSpace(ctx, true);
    }

    /**
     * A body that has no block child is still written inside braces, so each branch or loop body
     * comes out with braces. Passing spaceAfter false leaves the output right after the body, so a
     * following keyword such as else can be written on the same line.
     */
    private Void visitBodyWithSpace(FunctionBody ctx, boolean spaceAfter) {
        // statements that are not already a block get wrapped in braces
        boolean wrapped = ctx.block() != null;
        if (!wrapped) {
            openBlock();
        }

        // Children are visited in order, one space apart.
        visitChildrenSpaced(ctx);

        if (!wrapped) {
            closeBlock();
        }

        if (spaceAfter) {
            newlineIndent();
        }

        return null;
    }

    /**
     * Writes every child separated by a single space. Children [a, +, b] print as "a + b". A node
     * with one child prints that child alone.
     */
    private Void visitChildrenSpaced(ParserRuleContext ctx) {
        visit(ctx.getChild(0));
        for (int i = 1, len = ctx.getChildCount(); i < len; i++) {
            out.append(' ');
            visit(ctx.getChild(i));
        }
        return null;
    }

    @Override
    public Void visitBlock(Block ctx) {
        // Writes the braces itself. An empty block, with no statement list, comes out as "{\n}".
        openBlock();

        StatementList statementList = ctx.statementList();
        if (statementList != null) {
            visitStatementList(statementList);
        }

        closeBlock();
        return null;
    }

    @Override
    public Void visitVarStatement(VarStatement ctx) {
        // The modifier, a space and the declarations are written, then statementEnd adds the
        // optional ';' and the line break.
        visitVarModifier(ctx.varModifier());
        out.append(' ');
        visitDeclarationList(ctx.declarationList());
        visit(ctx.statementEnd());
        return null;
    }

    @Override
    public Void visitDeclarationList(DeclarationList ctx) {
        // Declarators are joined with ", ". At least one is required, because get(0) throws on an
        // empty list.
        List<Declarator> declarationCtx = ctx.declarators();
        visitDeclarator(declarationCtx.get(0));
        for (int i = 1; i < declarationCtx.size(); i++) {
            out.append(", ");
            visitDeclarator(declarationCtx.get(i));
        }
        return null;
    }

    @Override
    public Void visitDeclarator(Declarator ctx) {
        // Only the first present target is written, checked in this order: a plain identifier, an
        // array literal, then a braced block.
        if (ctx.identifier() != null) {
            visitTerminal(ctx.identifier());
        } else if (ctx.arrayLiteral() != null) {
            visit(ctx.arrayLiteral());
        } else if (ctx.bracedBlock() != null) {
            visit(ctx.bracedBlock());
        }

        // An initializer is optional. When present it is written as " = " followed by the
        // expression, for example "x = 1".
        if (ctx.expression() != null) {
            out.append(" = ");
            visit(ctx.expression());
        }

        return null;
    }

    @Override
    public Void visitExpressionStatement(ExpressionStatement ctx) {
        // No semicolon is written here. This method only writes the expression and starts the next
        // line.
        visit(ctx.statementExpression());
        newlineIndent();
        return null;
    }

    @Override
    public Void visitModuleItem(ModuleNode ctx) {
        // A leading export keyword is written as the literal text "export" plus a space, then the
        // wrapped statement follows.
        if (ctx.exportKeyword() != null) {
            out.append("export");
            out.append(" ");
        }

        visit(ctx.statement());

        return null;
    }

    @Override
    public Void visitForLoop(ForLoop ctx) {
        // Writes the keyword and its expression list in parentheses, then the first body without a
        // trailing line break.
        visit(ctx.ifKeyword());
        out.append(" (");
        visitExpressionList(ctx.expressionList());
        out.append(") ");
        // spaceAfter is false so that, when a second body exists, its keyword follows the first
        // body's '}' on the same line, as in "} else {".
        visitBodyWithSpace(ctx.statement(0), false);
        FunctionBody par = ctx.statement(1);
        // With no second body, the line break that visitBodyWithSpace skipped is written here.
        if (par == null) {
            newlineIndent();
        } else {
            out.append(' ');
            visit(ctx.elseKeyword());
            out.append(' ');
            visitBody(par);
        }
        return null;
    }

    @Override
    public Void visitClassDeclaration(ClassDeclaration ctx) {
        // The body comes first and the condition after it. The body's trailing whitespace is
        // trimmed so the while keyword lands right after its '}', giving "} while (x);" with
        // statementEnd supplying ';' and the line break.
        visit(ctx.doKeyword());
        out.append(' ');
        visitBodyWithSpace(ctx.statement(), false);
        trimTrailingWhitespace();
        out.append(' ');
        visit(ctx.whileKeyword());
        out.append(" (");
        visitExpressionList(ctx.expressionList());
        out.append(')');
        visit(ctx.statementEnd());
        return null;
    }

    @Override
    public Void visitFunctionDeclaration(FunctionDeclarationNode ctx) {
        // Writes the keyword, the parenthesized expression list and the body, which is always
        // braced and followed by a new line.
        visit(ctx.whileKeyword());
        out.append(" (");
        visitExpressionList(ctx.expressionList());
        out.append(") ");
        visitBody(ctx.statement());
        return null;
    }

    @Override
    public Void visitMethodDeclaration(FunctionDeclaration ctx) {
        visit(ctx.forKeyword());
        out.append(" (");
        // Only child positions 2 through 6 are scanned, and never past the last child. Within that
        // range, expression lists are written, and each type-9 terminal is written followed by a
        // space. Every other child there is dropped, because the enclosing " (" and ") " are
        // appended by hand.
        for (int i = 2; i < Math.min(7, ctx.getChildCount()); i++) {
            ParseTree currentChild = ctx.getChild(i);
            if (currentChild instanceof ExpressionList) {
                visitExpressionList((ExpressionList) currentChild);
            } else {
                // token type 9 is the semicolon
                if (currentChild instanceof TerminalNode
                        && ((TerminalNode) currentChild).getSymbol().getType() == 9) {
                    visitTerminal((TerminalNode) currentChild);
                    out.append(' ');
                }
            }
        }
        out.append(") ");
        visitBody(ctx.statement());
        return null;
    }

    @Override
    public Void visitTypedMethod(TypedMethod ctx) {
        // Writes the keyword, "(" and then the modifier and declarations directly. The loop that
        // follows then picks up the remaining parts of the header.
        visit(ctx.forKeyword());
        out.append(" (");
        visitVarModifier(ctx.varModifier());
        out.append(' ');
        visitDeclarationList(ctx.declarationList());
        // Scans child positions 4 through 7, capped at the child count. The lower start skips the
        // children already written from the modifier and declaration list. As in
        // visitMethodDeclaration, only expression lists and type-9 terminals are written.
        for (int i = 4; i < Math.min(8, ctx.getChildCount()); i++) {
            ParseTree currentChild = ctx.getChild(i);
            if (currentChild instanceof ExpressionList) {
                visitExpressionList((ExpressionList) currentChild);
            } else {
                // token type 9 is the semicolon
                if (currentChild instanceof TerminalNode
                        && ((TerminalNode) currentChild).getSymbol().getType() == 9) {
                    visitTerminal((TerminalNode) currentChild);
                    out.append(' ');
                }
            }
        }
        out.append(") ");
        visitBody(ctx.statement());
        return null;
    }

    @Override
    public Void visitTypedFunction(TypedFunction ctx) {
        visit(ctx.forKeyword());
        out.append(" (");
        // Prints the left-hand expression, then either the in keyword or, when it is absent, the
        // identifier between single spaces, then the expression list.
        visit(ctx.expression());
        out.append(' ');
        if (ctx.inKeyword() != null) {
            visit(ctx.inKeyword());
        } else {
            visitTerminal(ctx.identifier());
        }
        out.append(' ');

        visitExpressionList(ctx.expressionList());
        out.append(") ");
        visitBody(ctx.statement());
        return null;
    }

    @Override
    public Void visitAccessor(Accessor ctx) {
        visit(ctx.forKeyword());
        out.append(" (");
        // Same layout as visitTypedFunction, except that the left side is a modifier plus a single
        // declarator rather than an expression.
        visitVarModifier(ctx.varModifier());
        out.append(' ');
        visit(ctx.declarator());
        out.append(' ');
        if (ctx.inKeyword() != null) {
            visit(ctx.inKeyword());
        } else {
            visitTerminal(ctx.identifier());
        }
        out.append(' ');

        visitExpressionList(ctx.expressionList());
        out.append(") ");
        visitBody(ctx.statement());
        return null;
    }

    @Override
    public Void visitNamedDeclaration(NamedDeclaration ctx) {
        // The identifier is optional. When it is missing, only the keyword and the statement end
        // are written.
        visit(ctx.keyword());
        TerminalNode id = ctx.identifier();
        if (id != null) {
            out.append(' ');
            visitTerminal(id);
        }
        visit(ctx.statementEnd());
        return null;
    }

    @Override
    public Void visitNamedStatement(ImportStatement ctx) {
        // Formats exactly like visitNamedDeclaration: keyword, optional identifier after a space,
        // then the statement end.
        visit(ctx.keyword());
        TerminalNode id = ctx.identifier();
        if (id != null) {
            out.append(' ');
            visitTerminal(id);
        }
        visit(ctx.statementEnd());
        return null;
    }

    @Override
    public Void visitTypedDeclaration(KeywordDeclaration ctx) {
        visit(ctx.keyword());

        // The expression list is optional, and the space before it is written only when the list
        // is present, so a bare keyword prints as the keyword followed by the statement end.
        ExpressionList par = ctx.expressionList();
        if (par != null) {
            out.append(' ');
            visitExpressionList(par);
        }
        visit(ctx.statementEnd());
        return null;
    }

    @Override
    public Void visitKeywordStatement(IfStatement ctx) {
        visit(ctx.keyword());
        out.append(" (");
        visitExpressionList(ctx.expressionList());
        out.append(") ");
        visitBody(ctx.statement());
        return null;
    }

    @Override
    public Void visitConditionalBlock(ConditionalBlock ctx) {
        // Writes the keyword and the parenthesized expression list. The following node is
        // responsible for its own braces.
        visit(ctx.keyword());
        out.append(" (");
        visitExpressionList(ctx.expressionList());
        out.append(") ");
        visit(ctx.caseBlock());
        return null;
    }

    @Override
    public Void visitBraceBlock(BraceBlockNode ctx) {
        // The first and last children are skipped and replaced by braces from openBlock and
        // closeBlock, so the inner children are re-indented at the new depth.
        openBlock();
        for (int i = 1; i < ctx.getChildCount() - 1; i++) {
            visit(ctx.getChild(i));
        }
        closeBlock();
        // Trimming after the '}' and then starting a fresh line normalizes the whitespace left by
        // the block to a single line break at the outer depth.
        trimTrailingWhitespace();
        newlineIndent();
        return null;
    }

    @Override
    public Void visitCaseClause(CaseClause ctx) {
        // The header is written as "keyword list: ", and the statements follow on that line.
        // Trailing whitespace is then replaced by one line break, so an empty clause still ends
        // its line.
        visit(ctx.caseKeyword());
        out.append(' ');
        visitExpressionList(ctx.expressionList());
        out.append(": ");

        StatementList statementList = ctx.statementList();
        if (statementList != null) {
            visitStatementList(statementList);
        }
        trimTrailingWhitespace();
        newlineIndent();

        return null;
    }

    @Override
    public Void visitLabel(LabelStatement ctx) {
        // Same layout as visitCaseClause, but the label node is printed before the colon.
        visit(ctx.label());
        out.append(": ");

        StatementList statementList = ctx.statementList();
        if (statementList != null) {
            visitStatementList(statementList);
        }
        trimTrailingWhitespace();
        newlineIndent();
        return null;
    }

    @Override
    public Void visitPropertyInit(PropertyInit ctx) {
        // The identifier is printed as "name: ", then the statement's children are joined by
        // single spaces rather than dispatched to the statement's own visitor.
        visitTerminal(ctx.identifier());
        out.append(": ");
        visitChildrenSpaced(ctx.statement());
        return null;
    }

    @Override
    public Void visitKeywordExpression(KeywordExpression ctx) {
        // The expression list is required here, because visitExpressionList reads its first
        // element.
        visit(ctx.keyword());
        out.append(' ');
        visitExpressionList(ctx.expressionList());
        visit(ctx.statementEnd());
        return null;
    }

    @Override
    public Void visitTryStatement(TryStatement ctx) {
        // After the try block, whitespace is normalized to one line break. The catch and finally
        // clauses then remove that break again so that their keyword follows the '}'.
        visit(ctx.tryKeyword());
        out.append(' ');
        visitBlock(ctx.block());
        trimTrailingWhitespace();
        newlineIndent();

        CatchClause catchClause = ctx.catchClause();
        if (catchClause != null) {
            visitCatchClause(catchClause);
        }

        FinallyClause finallyClause = ctx.finallyClause();
        if (finallyClause != null) {
            visitFinallyClause(finallyClause);
        }

        return null;
    }

    @Override
    public Void visitCatchClause(CatchClause ctx) {
        // Pulls "catch" back onto the line of the previous '}', giving "} catch (e) {". Only the
        // identifier is placed inside the parentheses.
        trimTrailingWhitespace();
        out.append(' ');
        visit(ctx.catchKeyword());
        out.append(" (");
        visitTerminal(ctx.identifier());
        out.append(") ");

        visitBlock(ctx.block());
        trimTrailingWhitespace();
        newlineIndent();

        return null;
    }

    @Override
    public Void visitFinallyClause(FinallyClause ctx) {
        // Pulls "finally" onto the line of the previous '}', giving "} finally {", then ends with
        // a line break at the current depth.
        trimTrailingWhitespace();
        out.append(' ');
        visit(ctx.finallyKeyword());
        out.append(' ');

        visitBlock(ctx.block());
        trimTrailingWhitespace();
        newlineIndent();

        return null;
    }

    @Override
    public Void visitReturnStatement(ReturnStatement ctx) {
        // The expression sequence is optional, with a space written only before it. No statement
        // end is visited here, so this method writes no ';' or line break.
        visit(ctx.keyword());
        if (ctx.expressionSequence() != null) {
            out.append(' ');
            visitExpressionSequence(ctx.expressionSequence());
        }
        return null;
    }

    @Override
    public Void visitThrowStatement(ThrowStatement ctx) {
        // The thrown expression is written after one space, and statementEnd adds the optional ';'
        // and the line break.
        visit(ctx.keyword());
        out.append(' ');
        visitExpressionSequence(ctx.thrownExpression());
        visit(ctx.statementEnd());
        return null;
    }

    @Override
    public Void visitSwitchStatement(SwitchStatement ctx) {
        // The expression sequence is optional. Without it, the keyword is followed directly by the
        // statement end.
        visit(ctx.keyword());
        if (ctx.expressionSequence() != null) {
            out.append(' ');
            visitExpressionSequence(ctx.expressionSequence());
        }
        visit(ctx.statementEnd());
        return null;
    }

    @Override
    public Void visitKeywordValue(KeywordValue ctx) {
        visit(ctx.keyword());
        out.append(' ');
        visitExpressionSequence(ctx.valueExpression());
        visit(ctx.statementEnd());
        return null;
    }

    @Override
    public Void visitSemicolonStatement(SemicolonStatement ctx) {
        // Writes only the keyword and the statement end, with no space between them, so a
        // semicolon sits directly after the keyword.
        visit(ctx.keyword());
        visit(ctx.statementEnd());
        return null;
    }

    @Override
    public Void visitVarDeclaration(VarKeywordDecl ctx) {
        // Writes the keyword and identifier, each followed by a space. The tail, if present, comes
        // after; otherwise output stops after that space.
        visit(ctx.keyword());
        out.append(' ');
        visitTerminal(ctx.identifier());
        out.append(' ');
        if (ctx.tail() != null) {
            visit(ctx.tail());
        }
        return null;
    }

    @Override
    public Void visitSwitchBlock(SwitchBlock ctx) {
        // An optional extends keyword and expression come before the opening brace. Each element
        // is then printed through visitSwitchCase at one deeper level.
        if (ctx.extendsKeyword() != null) {
            visit(ctx.extendsKeyword());
            out.append(' ');
            visit(ctx.expression());
        }
        openBlock();
        for (SwitchCase switchCase : ctx.elements()) {
            visitSwitchCase(switchCase);
        }
        closeBlock();
        return null;
    }

    @Override
    public Void visitSwitchCase(SwitchCase ctx) {
        // An optional modifier is printed before the definition, separated by a single space.
        if (ctx.modifier() != null) {
            visit(ctx.modifier());
            out.append(' ');
        }
        visit(ctx.definition());
        return null;
    }

    @Override
    public Void visitMethodDefinition(MethodDefinition ctx) {
        // The branches are tried in order (property name, getter, setter), and the first one
        // present decides what is printed before the parameters. Each prints "(params) {body}" and
        // ends on a fresh line. A missing parameter list gives "()".
        if (ctx.propertyName() != null) {
            visitPropertyName(ctx.propertyName());
            out.append('(');
            if (ctx.parameterList() != null) {
                visitParameterList(ctx.parameterList());
            }
            out.append(')');
            out.append(' ');
            openBlock();
            visitBodyElements(ctx.bodyElements());
            closeBlock();
            trimTrailingWhitespace();
            newlineIndent();
        } else if (ctx.getter() != null) {
            visit(ctx.getter());
            out.append('(');
            if (ctx.parameterList() != null) {
                visitParameterList(ctx.parameterList());
            }
            out.append(')');
            out.append(' ');
            openBlock();
            visitBodyElements(ctx.bodyElements());
            closeBlock();
            trimTrailingWhitespace();
            newlineIndent();
        } else if (ctx.setter() != null) {
            visit(ctx.setter());
            out.append('(');
            if (ctx.parameterList() != null) {
                visitParameterList(ctx.parameterList());
            }
            out.append(')');
            out.append(' ');
            openBlock();
            visitBodyElements(ctx.bodyElements());
            closeBlock();
            trimTrailingWhitespace();
            newlineIndent();
        } else if (ctx.wrapped() != null) {
            // When none of the three named forms is present, the wrapped child is visited and
            // nothing else is written.
            visit(ctx.wrapped());
        }
        return null;
    }

    @Override
    public Void visitChildrenDefault(DefaultNode node) {
        // Defers to the base visitor. The cast compiles only as an unchecked reference cast, so a
        // non-null result of another type would throw ClassCastException.
        return (Void) super.visitChildrenDefault(node);
    }

    @Override
    public Void visitFunctionWithParams(FunctionWithParams ctx) {
        // Prints "function name(params) " and the braced body. The output is then trimmed and a
        // new line started, so the next declaration begins on its own line.
        visit(ctx.functionKeyword());
        out.append(' ');
        visitTerminal(ctx.identifier());
        out.append('(');
        ParameterList stringParameterList = ctx.parameterList();
        if (stringParameterList != null) {
            visitParameterList(stringParameterList);
        }
        out.append(") ");
        openBlock();
        visitBodyElements(ctx.bodyElements());
        closeBlock();
        trimTrailingWhitespace();
        newlineIndent();
        return null;
    }

    @Override
    public Void visitParameterList(ParameterList ctx) {
        // flag stays true until something is printed, so ", " goes only between items. Items come
        // in this order: plain parameters, then the rest parameter, then an array pattern, then a
        // braced pattern. For example, a, b with default 1 and rest c print as "a, b = 1, ...c".
        boolean flag = true;
        for (Parameter stringParameter : ctx.parameters()) {
            if (!flag) {
                out.append(", ");
            }
            visitTerminal(stringParameter.identifier());
            // A default value is written as " = " followed by the expression.
            if (stringParameter.expression() != null) {
                out.append(" = ");
                visit(stringParameter.expression());
            }
            flag = false;
        }
        if (ctx.restParameter() != null) {
            TypeAnnotation restElement = ctx.restParameter();
            if (!flag) {
                out.append(", ");
            }
            // The ellipsis token is written directly before the identifier, with no space, as in
            // "...c".
            visit(restElement.ellipsis());
            visitTerminal(restElement.identifier());
            flag = false;
        }
        if (ctx.arrayLiteral() != null) {
            ArrayLiteral arrayLiteral = ctx.arrayLiteral();
            if (!flag) {
                out.append(", ");
            }
            visitArrayLiteral(arrayLiteral);
            flag = false;
        }
        if (ctx.bracedBlock() != null) {
            BracedBlock objectLiteral = ctx.bracedBlock();
            if (!flag) {
                out.append(", ");
            }
            visitBracedBlock(objectLiteral);
        }
        return null;
    }

    @Override
    public Void visitParameter(Parameter ctx) {
        return null;
    }

    @Override
    public Void visitTypeAnnotation(TypeAnnotation node) {
        return (Void) super.visitTypeAnnotation(node);
    }

    @Override
    public Void visitArrayLiteral(ArrayLiteral ctx) {
        // The first and last children are skipped and '[' and ']' are written directly. A type-10
        // terminal gets one space after it, so [1,2] prints as "[1, 2]".
        out.append('[');
        for (int i = 1, num = ctx.getChildCount(); i < num - 1; i++) {
            ParseTree child = ctx.getChild(i);
            // token type 10 is the comma
            if (child instanceof TerminalNode
                    && ((TerminalNode) child).getSymbol().getType() == 10) {
                visitTerminal((TerminalNode) child);
                out.append(' ');
            } else {
                visit(child);
            }
        }
        out.append(']');
        return null;
    }

    @Override
    public Void visitProgram(Program ctx) {
        // Every child is visited, including the first and last. A type-10 terminal is followed by
        // a line break instead of a space, so each item it separates starts on a new line with no
        // indent.
        for (int i = 0; i < ctx.getChildCount(); i++) {
            ParseTree child = ctx.getChild(i);
            // token type 10 is the comma
            if (child instanceof TerminalNode
                    && ((TerminalNode) child).getSymbol().getType() == 10) {
                visitTerminal((TerminalNode) child);
                out.append('\n');
            } else {
                visit(child);
            }
        }
        return null;
    }

    @Override
    public Void visitPropertyDecl(PropertyDecl ctx) {
        // The ellipsis and the identifier are written back to back with no space.
        visit(ctx.ellipsis());
        visitTerminal(ctx.identifier());
        return null;
    }

    @Override
    public Void visitBracedBlock(BracedBlock ctx) {
        // The delimiter children are skipped in favor of openBlock and closeBlock. The contents
        // are indented one level and separated by ", ".
        openBlock();
        for (int i = 1; i < ctx.getChildCount() - 1; i++) {
            ParseTree child = ctx.getChild(i);
            // token type 10 is the comma
            if (child instanceof TerminalNode
                    && ((TerminalNode) child).getSymbol().getType() == 10) {
                visitTerminal((TerminalNode) child);
                out.append(' ');
            } else {
                visit(child);
            }
        }
        // Trailing whitespace is trimmed, then a new line is started at the inner depth so that
        // closeBlock can remove one level of spaces. For "{a, b}" at depth 0 this gives "{\n  a,
        // b\n}".
        trimTrailingWhitespace();
        newlineIndent();
        closeBlock();
        return null;
    }

    @Override
    public Void visitMemberAccess(MemberAccess ctx) {
        // The second child's text is copied verbatim between the property name and the expression,
        // with no spaces added on either side.
        visitPropertyName(ctx.propertyName());
        out.append(ctx.getChild(1).getText());
        visit(ctx.expression());
        return null;
    }

    @Override
    public Void visitComputedMember(ComputedMember ctx) {
        // Writes "[key]:value" with no space after the colon.
        out.append('[');
        visit(ctx.expression(0));
        out.append(']');
        out.append(':');
        visit(ctx.expression(1));
        return null;
    }

    @Override
    public Void visitEmptyParamFunction(EmptyParamFunction ctx) {
        // Writes the getter followed by "() " and a braced body. Unlike visitFunctionWithParams,
        // nothing is trimmed and no line is started after '}', so the enclosing visitor controls
        // what follows.
        visit(ctx.getter());
        out.append("() ");
        openBlock();
        visitBodyElements(ctx.bodyElements());
        closeBlock();
        return null;
    }

    @Override
    public Void visitArgFunction(ArgFunction ctx) {
        // Writes the setter followed by "(name) " and a braced body, again leaving the output
        // right after '}'.
        visit(ctx.setter());
        out.append('(');
        visit(ctx.identifier());

        out.append(") ");
        openBlock();
        visitBodyElements(ctx.bodyElements());
        closeBlock();
        return null;
    }

    @Override
    public Void visitExpressionWrap(ExpressionWrap ctx) {
        // Adds no text of its own and passes straight through to the wrapped node.
        visit(ctx.wrapped());
        return null;
    }

    @Override
    public Void visitArguments(ArgumentList ctx) {
        // Arguments are written inside parentheses and joined with ", ". A rest argument is
        // appended last as ellipsis plus identifier. An empty list gives "()".
        out.append('(');

        boolean flag = true;
        for (Argument argument : ctx.expressions()) {
            if (!flag) {
                out.append(", ");
            }
            visit(argument);
            flag = false;
        }

        if (ctx.restArgument() != null) {
            RestArgument restElement = ctx.restArgument();
            if (!flag) {
                out.append(", ");
            }

            visit(restElement.ellipsis());
            visitTerminal(restElement.identifier());
        }

        out.append(')');
        return null;
    }

    @Override
    public Void visitRestArgument(RestArgument ctx) {
        return null;
    }

    @Override
    public Void visitExpressionList(ExpressionList ctx) {
        // Expressions are joined with ", ". The list must hold at least one element, because
        // get(0) throws on an empty list.
        List<? extends ParseTree> expressions = ctx.expressions();
        visit(expressions.get(0));
        for (int i = 1; i < expressions.size(); i++) {
            out.append(", ");
            visit(expressions.get(i));
        }
        return null;
    }

    //
    // Expression  Tree
    // -------------

    @Override
    public Void visitConditional(Conditional ctx) {
        // Exactly three sub-expressions are read, giving "a ? b : c".
        List<? extends ParseTree> expressions = ctx.expressions();
        visit(expressions.get(0));
        out.append(" ? ");
        visit(expressions.get(1));
        out.append(" : ");
        visit(expressions.get(2));
        return null;
    }

    @Override
    public Void visitLogicalOrExpression(LogicalOrExpression ctx) {
        // This and the other binary and prefix forms below use visitChildrenSpaced, so each
        // operator gets one space on either side. For example, "a||b" prints as "a || b", and
        // "typeof x" keeps its single space.
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitLogicalAndExpression(LogicalAndExpression ctx) {
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitBitOrExpression(BitOrExpression ctx) {
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitFunctionDefinition(FunctionDefinition ctx) {
        // The identifier is optional, so an anonymous function prints as "function(params) {...}".
        // The output is trimmed but no new line is started, so text that follows stays on the line
        // of the '}'.
        visit(ctx.functionKeyword());
        if (ctx.identifier() != null) {
            out.append(' ');
            visitTerminal(ctx.identifier());
        }
        out.append('(');
        ParameterList stringParameterList = ctx.parameterList();
        if (stringParameterList != null) {
            visitParameterList(stringParameterList);
        }
        out.append(") ");
        openBlock();
        visitBodyElements(ctx.bodyElements());
        closeBlock();
        trimTrailingWhitespace();
        return null;
    }

    @Override
    public Void visitConstDeclaration(ConstDeclaration ctx) {
        // Same layout as visitVarDeclaration: keyword, identifier, a space, then the optional
        // tail.
        visit(ctx.keyword());
        out.append(' ');
        visitTerminal(ctx.identifier());
        out.append(' ');
        if (ctx.tail() != null) {
            visit(ctx.tail());
        }
        return null;
    }

    @Override
    public Void visitBitXorExpression(BitXorExpression ctx) {
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitBitAndExpression(BitAndExpression ctx) {
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitEqualityExpression(EqualityExpression ctx) {
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitRelationalExpression(RelationalExpression ctx) {
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitInExpression(InExpression ctx) {
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitInstanceofExpression(InstanceofExpression ctx) {
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitShiftExpression(ShiftExpression ctx) {
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitAdditiveExpression(AdditiveExpression ctx) {
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitMultiplicativeExpression(MultiplicativeExpression ctx) {
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitAssignmentExpression(AssignmentExpression ctx) {
        // Assignments are spaced the same way as operators, so "x=1" prints as "x = 1".
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitCompoundAssignmentExpression(CompoundAssignmentExpression ctx) {
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitNewExpression(NewExpression ctx) {
        // Children are joined by single spaces, so the keyword is separated from the operand that
        // follows.
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitDeleteExpression(DeleteExpression ctx) {
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitVoidExpression(VoidExpression ctx) {
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitTypeofExpression(TypeofExpression ctx) {
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitYieldExpression(YieldExpression ctx) {
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitArrowFunctionExpression(ArrowFunctionExpression ctx) {
        // Every child of the arrow function, including the arrow token, is separated by one space.
        return visitChildrenSpaced(ctx);
    }

    @Override
    public Void visitStatementEnd(StatementEnd ctx) {
        // token type 9 is the semicolon
        if (ctx.getStart().getType() == 9) {
            // A semicolon is written only when the statement end starts with a type-9 token. A
            // line break at the current depth always follows, so every statement end finishes its
            // line.
            out.append(';');
        }
        newlineIndent();
        return null;
    }

    @Override
    public Void visitTerminal(TerminalNode node) {
        // Null nodes are ignored, and the end-of-file token is skipped so that its text never
        // reaches the output. Every other token is copied exactly as it appeared in the source.
        if (node != null && node.getSymbol().getType() != Token.EOF) {
            out.append(node.getText());
        }
        return null;
    }

    @Override
    public Void visitErrorNode(ErrorNode node) {
        // Any error node in the tree stops formatting with an exception, so callers never receive
        // partial output for malformed input.
        throw new RuntimeException("Formatting should only be performed on syntactically valid code.");
    }
}
