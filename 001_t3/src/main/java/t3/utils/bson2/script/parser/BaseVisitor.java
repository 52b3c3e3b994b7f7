/*
 * Default callbacks for walking the script parse tree with ANTLR's AbstractParseTreeVisitor. The
 * accept methods of node classes such as CallNode and ArgumentList check for a BaseVisitor and
 * call their typed method here, for example visitCall or visitArguments; any other visitor falls
 * back to visitChildren. Every method here just calls visitChildren. With the default aggregation,
 * visitChildren visits the children in order and returns the last child's result, or null for a
 * node with no children. A subclass overrides only the node kinds it cares about; an override that
 * calls neither visitChildren nor super does not descend below that node.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

import t3.utils.bson2.parser.tree.ArrayLiteral;
import t3.utils.bson2.parser.tree.CallNode;
import t3.utils.bson2.parser.tree.LiteralExpression;
import t3.utils.shell.script.tree.DbReferenceContext;
import t3.utils.shell.script.tree.ExpressionList;
import t3.utils.shell.script.tree.FunctionBody;
import t3.utils.shell.script.tree.IndexAccessContext;
import t3.utils.shell.script.tree.MethodCallContext;
import t3.utils.shell.script.tree.StringArgumentContext;

/**
 * Visitor over parsed scripts. Every method visits the node's children unless overridden.
 *
 * @param <T> result type
 */
public class BaseVisitor<T> extends AbstractParseTreeVisitor<T> {

    /**
     * Called for ParseContext nodes. The default keeps only the last child's result, so gathering
     * results across a whole script needs an override, or an aggregateResult that combines the
     * results.
     */
    public T visitScript(ParseContext ctx) {
        return visitChildren(ctx);
    }

    public T visitProgram(Program ctx) {
        return visitChildren(ctx);
    }

    public T visitModuleItem(ModuleNode ctx) {
        return visitChildren(ctx);
    }

    /**
     * Takes FunctionBody, the same type that Accessor.statement() returns for a loop body.
     */
    public T visitStatement(FunctionBody ctx) {
        return visitChildren(ctx);
    }

    public T visitBlock(Block ctx) {
        return visitChildren(ctx);
    }

    public T visitStatementList(StatementList ctx) {
        return visitChildren(ctx);
    }

    public T visitVarStatement(VarStatement ctx) {
        return visitChildren(ctx);
    }

    /**
     * VarModifier and the Declarator handled below are children of an Accessor loop head, so the
     * default visitAccessor walk reaches those nodes.
     */
    public T visitVarModifier(VarModifier ctx) {
        return visitChildren(ctx);
    }

    public T visitDeclarationList(DeclarationList ctx) {
        return visitChildren(ctx);
    }

    public T visitDeclarator(Declarator ctx) {
        return visitChildren(ctx);
    }

    public T visitStatementEnd(StatementEnd ctx) {
        return visitChildren(ctx);
    }

    public T visitExpressionStatement(ExpressionStatement ctx) {
        return visitChildren(ctx);
    }

    public T visitForLoop(ForLoop ctx) {
        return visitChildren(ctx);
    }

    public T visitClassDeclaration(ClassDeclaration ctx) {
        return visitChildren(ctx);
    }

    /**
     * Takes FunctionDeclarationNode, while visitMethodDeclaration below takes the separate
     * FunctionDeclaration type; an override of one does not cover the other.
     */
    public T visitFunctionDeclaration(FunctionDeclarationNode ctx) {
        return visitChildren(ctx);
    }

    public T visitMethodDeclaration(FunctionDeclaration ctx) {
        return visitChildren(ctx);
    }

    public T visitTypedMethod(TypedMethod ctx) {
        return visitChildren(ctx);
    }

    public T visitTypedFunction(TypedFunction ctx) {
        return visitChildren(ctx);
    }

    /**
     * Accessor.accept calls this; the default visits every child in source order.
     */
    public T visitAccessor(Accessor ctx) {
        return visitChildren(ctx);
    }

    public T visitNamedDeclaration(NamedDeclaration ctx) {
        return visitChildren(ctx);
    }

    /**
     * Here and in the next two methods, the parameter type does not match the method name
     * (ImportStatement, KeywordDeclaration, IfStatement), so pick a handler by its parameter type.
     */
    public T visitNamedStatement(ImportStatement ctx) {
        return visitChildren(ctx);
    }

    public T visitTypedDeclaration(KeywordDeclaration ctx) {
        return visitChildren(ctx);
    }

    public T visitKeywordStatement(IfStatement ctx) {
        return visitChildren(ctx);
    }

    public T visitConditionalBlock(ConditionalBlock ctx) {
        return visitChildren(ctx);
    }

    /**
     * Takes BraceBlockNode; visitBracedBlock near the end takes the separate BracedBlock type.
     */
    public T visitBraceBlock(BraceBlockNode ctx) {
        return visitChildren(ctx);
    }

    public T visitChildrenDefault(DefaultNode ctx) {
        return visitChildren(ctx);
    }

    public T visitCaseClause(CaseClause ctx) {
        return visitChildren(ctx);
    }

    public T visitLabel(LabelStatement ctx) {
        return visitChildren(ctx);
    }

    public T visitPropertyInit(PropertyInit ctx) {
        return visitChildren(ctx);
    }

    public T visitKeywordExpression(KeywordExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitTryStatement(TryStatement ctx) {
        return visitChildren(ctx);
    }

    public T visitCatchClause(CatchClause ctx) {
        return visitChildren(ctx);
    }

    public T visitFinallyClause(FinallyClause ctx) {
        return visitChildren(ctx);
    }

    public T visitReturnStatement(ReturnStatement ctx) {
        return visitChildren(ctx);
    }

    public T visitThrowStatement(ThrowStatement ctx) {
        return visitChildren(ctx);
    }

    public T visitSwitchStatement(SwitchStatement ctx) {
        return visitChildren(ctx);
    }

    public T visitKeywordValue(KeywordValue ctx) {
        return visitChildren(ctx);
    }

    public T visitSemicolonStatement(SemicolonStatement ctx) {
        return visitChildren(ctx);
    }

    public T visitVarDeclaration(VarKeywordDecl ctx) {
        return visitChildren(ctx);
    }

    public T visitSwitchBlock(SwitchBlock ctx) {
        return visitChildren(ctx);
    }

    public T visitSwitchCase(SwitchCase ctx) {
        return visitChildren(ctx);
    }

    public T visitMethodDefinition(MethodDefinition ctx) {
        return visitChildren(ctx);
    }

    public T visitGetter(Getter ctx) {
        return visitChildren(ctx);
    }

    /**
     * An object-literal setter arrives first at visitArgFunction; that method's default walk then
     * hands the Setter child to the child's own accept.
     */
    public T visitSetter(Setter ctx) {
        return visitChildren(ctx);
    }

    public T visitFunctionWithParams(FunctionWithParams ctx) {
        return visitChildren(ctx);
    }

    /**
     * ArrowParameters.parameterList() returns this node type, so the default visitArrowParameters
     * walk reaches it.
     */
    public T visitParameterList(ParameterList ctx) {
        return visitChildren(ctx);
    }

    public T visitParameter(Parameter ctx) {
        return visitChildren(ctx);
    }

    public T visitTypeAnnotation(TypeAnnotation ctx) {
        return visitChildren(ctx);
    }

    public T visitBodyElements(BodyElements ctx) {
        return visitChildren(ctx);
    }

    public T visitPropertyDecl(PropertyDecl ctx) {
        return visitChildren(ctx);
    }

    /**
     * ParseTreeUtils.properties reads an object literal's name: value entries from its
     * MemberAccess children, so those property nodes have the type this method takes.
     */
    public T visitMemberAccess(MemberAccess ctx) {
        return visitChildren(ctx);
    }

    public T visitComputedMember(ComputedMember ctx) {
        return visitChildren(ctx);
    }

    public T visitEmptyParamFunction(EmptyParamFunction ctx) {
        return visitChildren(ctx);
    }

    public T visitArgFunction(ArgFunction ctx) {
        return visitChildren(ctx);
    }

    public T visitExpressionWrap(ExpressionWrap ctx) {
        return visitChildren(ctx);
    }

    public T visitPropertyName(PropertyName ctx) {
        return visitChildren(ctx);
    }

    /**
     * ArgumentList.accept calls this method, named visitArguments rather than after the class. The
     * default dispatches each argument expression through its own accept, in order, before
     * returning.
     */
    public T visitArguments(ArgumentList ctx) {
        return visitChildren(ctx);
    }

    public T visitRestArgument(RestArgument ctx) {
        return visitChildren(ctx);
    }

    /**
     * Shares its parameter type with visitExpressionSequence at the end. Both only walk the
     * children, so an override meant for every ExpressionList node should cover both.
     */
    public T visitExpressionList(ExpressionList ctx) {
        return visitChildren(ctx);
    }

    public T visitConditional(Conditional ctx) {
        return visitChildren(ctx);
    }

    public T visitLogicalOrExpression(LogicalOrExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitLogicalAndExpression(LogicalAndExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitBitOrExpression(BitOrExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitBitXorExpression(BitXorExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitBitAndExpression(BitAndExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitEqualityExpression(EqualityExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitRelationalExpression(RelationalExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitInExpression(InExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitInstanceofExpression(InstanceofExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitShiftExpression(ShiftExpression ctx) {
        return visitChildren(ctx);
    }

    /**
     * AdditiveExpression.accept calls this. For a + b the children are a, the operator token and
     * b. The token's terminal visit yields null, and the default aggregation keeps the latest
     * result, so b's result is returned.
     */
    public T visitAdditiveExpression(AdditiveExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitMultiplicativeExpression(MultiplicativeExpression ctx) {
        return visitChildren(ctx);
    }

    /**
     * For x = 1 the default likewise returns the value side's result; to use the target as well,
     * read expression(0) and expression(1) in an override.
     */
    public T visitAssignmentExpression(AssignmentExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitCompoundAssignmentExpression(CompoundAssignmentExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitFunctionDefinition(FunctionDefinition ctx) {
        return visitChildren(ctx);
    }

    public T visitConstDeclaration(ConstDeclaration ctx) {
        return visitChildren(ctx);
    }

    public T visitNewExpression(NewExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitDeleteExpression(DeleteExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitVoidExpression(VoidExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitTypeofExpression(TypeofExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitYieldExpression(YieldExpression ctx) {
        return visitChildren(ctx);
    }

    /**
     * ArrowFunctionExpression.accept calls this; an override reads the parts through parameters(),
     * identifier(), block() and expression(), each null when absent.
     */
    public T visitArrowFunctionExpression(ArrowFunctionExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitArrowParameters(ArrowParameters ctx) {
        return visitChildren(ctx);
    }

    public T visitUnaryExpression(UnaryExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitPostfixExpression(PostfixExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitParenthesizedExpression(ParenthesizedExpression ctx) {
        return visitChildren(ctx);
    }

    /**
     * CallNode.accept calls this. ParseTreeUtils.arguments gives the call's arguments as a list,
     * empty when there is no ArgumentList child, so overrides need not check for null.
     */
    public T visitCall(CallNode ctx) {
        return visitChildren(ctx);
    }

    /**
     * This method, the next two and visitStringArgument take node types from the shell script tree
     * package; their default handling is the same as for the other methods.
     */
    public T visitMethodCall(MethodCallContext ctx) {
        return visitChildren(ctx);
    }

    public T visitIndexAccess(IndexAccessContext ctx) {
        return visitChildren(ctx);
    }

    public T visitDbReference(DbReferenceContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * LiteralExpression.accept calls this; the default visits its Literal child through that
     * child's own accept.
     */
    public T visitLiteralExpression(LiteralExpression ctx) {
        return visitChildren(ctx);
    }

    public T visitLiteral(Literal ctx) {
        return visitChildren(ctx);
    }

    public T visitStringArgument(StringArgumentContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * ArrayLiteral.accept calls this. When the last child is the closing bracket token, as in [1,
     * 2], its terminal visit yields null, so the default returns null even though both elements
     * were visited.
     */
    public T visitArrayLiteral(ArrayLiteral ctx) {
        return visitChildren(ctx);
    }

    /**
     * ObjectLiteral extends BracedBlock, so object literals fit this parameter type.
     */
    public T visitBracedBlock(BracedBlock ctx) {
        return visitChildren(ctx);
    }

    public T visitInvalidExpression(InvalidExpression ctx) {
        return visitChildren(ctx);
    }

    /** Expression sequences are {@link ExpressionList} nodes visited through this entry as well. */
    public T visitExpressionSequence(ExpressionList ctx) {
        return visitChildren(ctx);
    }
}
