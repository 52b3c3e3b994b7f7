/*
 * Recognizes shell statements that are find or aggregate calls on db, and rebuilds find statements
 * as a CollectionView. isDbMethodCall walks a statement's call chain from its outermost call
 * inward. It allows only listed option methods until the named method is reached, then checks that
 * the chain ends at a db reference, possibly through getCollection, getSiblingDB or getSisterDB.
 * parseQuery walks the same chain, records each call with its arguments parsed by parseLiteral,
 * and at find extracts the collection and the database. executeLater defers that parse,
 * findTopLevelStatements collects a tree's outermost statements, and renderExpression formats
 * code, falling back to the input text.
 */
package t3.utils.shell2;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;
import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.MongoStrings;
import t3.utils.TextUtils;
import t3.utils.codec.query.Call;
import t3.utils.codec.query.CallChain;
import t3.utils.codec.query.CollectionView;
import app.utils.document.ArrayValue;
import app.utils.document.CollectionItem;
import app.utils.document.DocumentField;
import t3.utils.json.DocumentParseException;
import t3.utils.bson2.BsonConverter;
import t3.utils.json.mongo.ExtendedJsonParser;
import t3.utils.format.CodeFormatter;
import t3.utils.shell.script.tree.AdditiveExpressionContext;
import t3.utils.bson2.script.parser.Argument;
import t3.utils.bson2.script.parser.ArgumentList;
import t3.utils.shell.script.tree.AssignmentContext;
import t3.utils.bson2.parser.tree.CallNode;
import t3.utils.shell.script.tree.DbReferenceContext;
import t3.utils.shell.script.tree.ExpressionList;
import t3.utils.shell.script.tree.FunctionBody;
import t3.utils.shell.script.tree.IndexAccessContext;
import t3.utils.shell.script.tree.LiteralContext;
import t3.utils.shell.script.tree.MethodCallContext;
import t3.utils.bson2.script.parser.ModuleNode;
import t3.utils.bson2.script.parser.ParseContext;
import t3.utils.shell.script.tree.StringArgumentContext;

public class ShellCommandParser {

	/**
	 * Method names accepted after find, and also after aggregate because isAggregateQuery passes
	 * the same set. During the walk, any other name met before the target method makes
	 * isDbMethodCall return false.
	 */
	private static final Set<String> FIND_OPTION_NAMES = ImmutableSet.of(
			"_addSpecial", "addOption", "batchSize", "hint", "limit", "max",
			"maxTimeMS", "min", "pretty", "readPref", "showDiskLoc", "skip",
			"snapshot", "sort");
	/**
	 * A single parser instance, reused by every parseLiteral call on this object.
	 */
	private final ExtendedJsonParser documentParser;
	public ShellCommandParser() {
		documentParser = new ExtendedJsonParser();
	}

	/**
	 * A formatting failure of any exception type falls back to MongoStrings.formatSource on the
	 * raw input text.
	 */
	public static String renderExpression(String input, ParseContext context) {
		try {
			return CodeFormatter.format(context);
		}
		catch (final Exception e) {
			return MongoStrings.formatSource(input);
		}
	}

	/**
	 * Same fallback as the overload above, but it formats a whole ModuleNode program.
	 */
	public static String renderExpression(String input, ModuleNode moduleNode) {
		try {
			return CodeFormatter.formatProgram(moduleNode);
		}
		catch (final Exception e) {
			return MongoStrings.formatSource(input);
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	public static List<ShellStatement> findTopLevelStatements(ParserRuleContext rootNode) {
		// Results arrive in walk order, one for each outermost statement. TopLevelCollector's
		// depth count drops nested statements.
		final List<ShellStatement> results = new ArrayList<>();
		ParseTreeWalker.DEFAULT.walk(new TopLevelCollector(results), rootNode);
		return results;
	}

	//------------------------------------------------------------------------------------------------------------------
	public static boolean isDbMethodCall(String method, Set<String> optionNames, ModuleNode statement) {
		// Only a body whose assignment holds exactly one expression, and that expression a
		// CallNode, is considered. Any missing piece gives false.
		final FunctionBody body = statement.getBody();
		if (body != null) {
			final AssignmentContext ast = body.getAssignment();
			if (ast != null) {
				final ExpressionList expressions = ast.getExpressions();
				if (expressions != null) {
					final List exprItems = expressions.getItems();
					if (exprItems.size() == 1 && exprItems.get(0) instanceof CallNode) {
						CallNode node = (CallNode) exprItems.get(0);
						// Each pass inspects the member being called, starting from the last call
						// in the source. For a find followed by sort and limit calls, the passes
						// see limit, then sort, then find.
						while (node.getTarget() instanceof MethodCallContext) {
							Logger.debug("aec: " + node.getText());
							final MethodCallContext methodCallExpression = (MethodCallContext) node.getTarget();
							Logger.debug("mde: " + methodCallExpression.getText());
							// checking the method name:
							final ParseTree methodName = methodCallExpression.getMethodName();
							if (methodName == null) {
								return false;
							}
							ParseTree node1 = methodName;
							// The method name must reduce, through single-child nodes only, to one
							// terminal token. A node with two or more children gives false.
							while (node1.getChildCount() > 0) {
								if (node1.getChildCount() != 1) {
									return false;
								}
								node1 = node1.getChild(0);
							}
							if (!(node1 instanceof TerminalNodeImpl)) {
								return false;
							}
							final String methodNameString = node1.getText();
							// The target method is found, and its own target decides where the
							// collection comes from: a member access, an index access, or a
							// getCollection call. The chain beyond that must lead to db.
							if (method.equals(methodNameString)) {
								// checking the target's target:
								Argument methodExpressionTarget = null;
								final Argument target = methodCallExpression.getTarget();
								// For the member and index forms, the collection part is skipped
								// by taking its target. For a call, only one whose member text
								// ends in .getCollection is accepted.
								if (target instanceof MethodCallContext) {
									methodExpressionTarget = ((MethodCallContext) target).getTarget();
								} else if (target instanceof IndexAccessContext) {
									methodExpressionTarget = ((IndexAccessContext) target).getTarget();
								} else if (target instanceof CallNode) {
									CallNode functionCallExpression1 = (CallNode) target;
									if (functionCallExpression1.getTarget() instanceof MethodCallContext) {
										MethodCallContext memberDotExpression2 = (MethodCallContext) functionCallExpression1.getTarget();
										if (memberDotExpression2.getText().endsWith(".getCollection")) {
											methodExpressionTarget = memberDotExpression2.getTarget();
										}
									}
								}
								if (methodExpressionTarget == null) {
									return false;
								}
								// descend through getSiblingDB()/getSisterDB() calls till the DbReferenceContext:
								while (methodExpressionTarget instanceof CallNode) {
									CallNode functionCallExpression1 = (CallNode) methodExpressionTarget;
									if (functionCallExpression1.getTarget() instanceof MethodCallContext) {
										final MethodCallContext memberDotExpression2 = (MethodCallContext) functionCallExpression1.getTarget();
										final String memberDotExpression = memberDotExpression2.getText();
										if (memberDotExpression.endsWith(".getSiblingDB") || memberDotExpression.endsWith(".getSisterDB")) {
											methodExpressionTarget = memberDotExpression2.getTarget();
										} else {
											// signal invalid db call:
											return false;
										}
									} else {
										// signal invalid db call:
										return false;
									}
								}
								if (!(methodExpressionTarget instanceof DbReferenceContext)) {
									// signal invalid db call:
									return false;
								}
								final DbReferenceContext thisExpression = (DbReferenceContext) methodExpressionTarget;
								final TerminalNode name = thisExpression.getName();
								// The reference must be named exactly "db". Any other name gives
								// false.
								return name != null && "db".equals(name.getText());
							} else if (!optionNames.contains(methodNameString)) {
								return false;
							}
							final Argument nextTarget = methodCallExpression.getTarget();
							// An option must be applied to the result of a call, so the next link
							// must be a CallNode.
							if (!(nextTarget instanceof CallNode)) {
								// signal invalid db call:
								return false;
							}
							node = (CallNode) nextTarget;
						}
					}
				}
			}
		}
		return false;
	}

	//------------------------------------------------------------------------------------------------------------------
	/**
	 * Creates a find query from a parsed statement.
	 * The statement is expected to hold a chain of method invocations, each one called on the result of the
	 * previous call; database and collection are taken from the target of the "find" call.
	 *
	 * @param moduleNode parse tree
	 * @return a find query
	 * @throws DocumentParseException if a method argument cannot be parsed
	 */
	private CollectionView parseQuery(ModuleNode moduleNode) throws DocumentParseException {
		// Requires the first expression to be a CallNode, because it is cast directly.
		CallNode expressionCall = (CallNode) moduleNode.getBody().getAssignment().getExpressions().get(0);
		String database = null;
		String collection = null;
		// Calls are inserted at index 0 while walking outward-in, so the chain ends up in source
		// order. For find(q).limit(5), limit is stored first as [limit(5)], then find gives
		// [find(q), limit(5)].
		final CallChain methodInvocations = new CallChain();
		while (expressionCall.getTarget() instanceof MethodCallContext) {
			MethodCallContext memberDotExpression = (MethodCallContext) expressionCall.getTarget();
			String methodName = memberDotExpression.getMethodName().getText();
			final boolean isFind = "find".equals(methodName);
			// argument texts:
			final ArgumentList argumentExpressionList = expressionCall.getArguments();
			// A call with no argument list is not recorded, and its find handling is skipped as
			// well.
			if (argumentExpressionList != null) {
				List<Argument> expressionArgs = argumentExpressionList.getItems();
				List<String> argumentTexts = expressionArgs.stream().map(RuleContext::getText).collect(Collectors.toList());
				Logger.debug("'" + methodName + "' method argument texts: '" + argumentTexts + "'");
				// argument values:
				List<Object> argumentValues = new ArrayList<>();
				for (String argumentText : argumentTexts) {
					argumentValues.add(parseLiteral(argumentText));
				}
				Object[] args = argumentValues.toArray();
				Logger.debug("'" + methodName + "' method argument values: '" + Arrays.toString(args) + "'");
				methodInvocations.insert(0, new Call(methodName, args));
				if (isFind) {
					Argument targetExpression = null;
					// Member form: the name after the dot is the collection, and the member's
					// target is the database part.
					if (memberDotExpression.getTarget() instanceof MethodCallContext) {
						final MethodCallContext innerMemberDotExpression = (MethodCallContext) memberDotExpression.getTarget();
						final StringArgumentContext methodNameLeaf = innerMemberDotExpression.getMethodName();
						if (methodNameLeaf != null && methodNameLeaf.getName() != null) {
							collection = methodNameLeaf.getName().getText();
						}
						targetExpression = innerMemberDotExpression.getTarget();
					} else if (memberDotExpression.getTarget() instanceof IndexAccessContext) {
						final IndexAccessContext indexAccessExpression = (IndexAccessContext) memberDotExpression.getTarget();
						final ExpressionList expressionList = indexAccessExpression.getIndexArgs();
						// Only the first index argument is used. An empty index leaves collection
						// null.
						if (expressionList != null && !expressionList.isEmpty()) {
							Argument expression = expressionList.get(0);
							String text = expression.getText();
							Logger.debug("index argument text: '" + text + "', class: " + expression.getClass());
							if (expression instanceof LiteralContext) {
								// A plain literal is unquoted and unescaped directly, without
								// going through parseLiteral.
								collection = MongoStrings.unescapeString(TextUtils.unquote(text));
								Logger.debug("Literal expression, collection name: '" + collection + "'.");
							} else {
								// concatenated string literal is turned into an additive expression on antlr4:
								if (expression instanceof AdditiveExpressionContext) {
									final AdditiveExpressionContext additiveExpression = (AdditiveExpressionContext) expression;
									if (additiveExpression.getItems().stream().anyMatch(item -> item instanceof LiteralContext)) {
										// fix the text (escape single quotes):
										text = "'" + text.replace("'", "\\'") + "'";
										Logger.debug("Additive expression containing literal expression, argument text now: '" + text + "'.");
									}
								}
								// Any other expression is still parsed as a literal value and then
								// converted to a string.
								final Object value = parseLiteral(text);
								Logger.debug("Collection name: " + value);
								collection = TextUtils.asString(value);
							}
						}
						targetExpression = indexAccessExpression.getTarget();
					} else if (memberDotExpression.getTarget() instanceof CallNode) {
						final CallNode innerCallExpression = (CallNode) memberDotExpression.getTarget();
						final Argument target = innerCallExpression.getTarget();
						// A call target is accepted only as getCollection(...). Any other call
						// throws the RuntimeException below.
						if (target instanceof MethodCallContext &&
								target.getText().endsWith(".getCollection")) {
							final ArgumentList argumentExpressionList1 = innerCallExpression.getArguments();
							if (argumentExpressionList1 != null) {
								// Only the first argument names the collection. It gets the same
								// literal and concatenation handling as the index form.
								final Argument expression = argumentExpressionList1.get(0);
								String text = expression.getText();
								Logger.debug("getCollection argument text: '" + text + "', class: " + expression.getClass());
								if (expression instanceof LiteralContext) {
									collection = MongoStrings.unescapeString(TextUtils.unquote(text));
									Logger.debug("Literal expression, collection name: '" + collection + "'.");
								} else {
									// concatenated string literal is turned into an additive expression on antlr4:
									if (expression instanceof AdditiveExpressionContext) {
										final AdditiveExpressionContext additiveExpression = (AdditiveExpressionContext) expression;
										if (additiveExpression.getItems().stream().anyMatch(item -> item instanceof LiteralContext)) {
											// fix the text (escape single quotes):
											text = "'" + text.replace("'", "\\'") + "'";
											Logger.debug("Additive expression containing literal expression, argument text now: '" + text + "'.");
										}
									}
									final Object value = parseLiteral(text);
									Logger.debug("Collection name: " + value);
									collection = TextUtils.asString(value);
								}
							}
							// Steps from the getCollection call to its member, then to that
							// member's target, which is the database part.
							targetExpression = innerCallExpression.getTarget();
							if (targetExpression instanceof MethodCallContext) {
								targetExpression = ((MethodCallContext) targetExpression).getTarget();
							}
						}
						else {
							throw new RuntimeException("expected a call to getCollection");
						}
					}
					// the next target can be:
					// * a DbReferenceContext;
					// * a CallNode over a MethodCallContext that ends with ".getSiblingDB" or ".getSisterDB";
					if (targetExpression instanceof DbReferenceContext) {
						// hold db name:
						final DbReferenceContext thisExpression = (DbReferenceContext) targetExpression;
						final TerminalNode name = thisExpression.getName();
						if (name != null && !StringUtils.isBlank(name.getText())) {
							// The database is set to the string "db" whenever the reference has a
							// non-blank name. The name's own text is not stored.
							database = "db";
						}
						// The walk stops here. Calls applied after find were already recorded on
						// earlier passes.
						break;
					} else if (targetExpression instanceof CallNode) {
						final CallNode callExpression = (CallNode) targetExpression;
						if (callExpression.getTarget() instanceof MethodCallContext) {
							final String callExpressionTarget = ((MethodCallContext) callExpression.getTarget()).getText();
							if (callExpressionTarget.endsWith(".getSiblingDB") || callExpressionTarget.endsWith(".getSisterDB")) {
								// Only the first argument is read. A missing argument list leaves
								// database null and reaches the break further down.
								final ArgumentList argumentExpressionList2 = callExpression.getArguments();
								if (argumentExpressionList2 != null) {
									final Argument expression = argumentExpressionList2.get(0);
									String text = expression.getText();
									Logger.debug("getSiblingDB argument text: '" + text + "', class: " + expression.getClass());
									if (expression instanceof LiteralContext) {
										database = MongoStrings.unescapeString(TextUtils.unquote(text));
										Logger.debug("Literal expression, database name: '" + database + "'.");
										// A literal database name ends the walk at once.
										break;
									}
									// concatenated string literal is turned into an additive expression on antlr4:
									if (expression instanceof AdditiveExpressionContext) {
										final AdditiveExpressionContext additiveExpression = (AdditiveExpressionContext) expression;
										if (additiveExpression.getItems().stream().anyMatch(item -> item instanceof LiteralContext)) {
											// fix the text (escape single quotes):
											text = "'" + text.replace("'", "\\'") + "'";
											Logger.debug("Additive expression containing literal expression, argument text now: '" + text + "'.");
										}
									}
									final Object value = parseLiteral(text);
									Logger.debug("index value: " + value);
									database = TextUtils.asString(value);
								}
							} else {
								// Any other call in the database position is rejected with a
								// RuntimeException.
								throw new RuntimeException("expected a call to getSiblingDB/getSisterDB");
							}
						} else {
							// signal invalid db call:
							break;
						}
					} else {
						// signal malformed expression:
						break;
					}
					// Every find path ends the walk here, whether or not a database was found.
					break;
				}
			}
			// Before find is reached, each member's target must itself be a call, as
			// isDbMethodCall requires of option calls, or this cast throws.
			expressionCall = (CallNode) memberDotExpression.getTarget();
		}
		// If the chain held no find with an argument list, database and collection reach this
		// point as null.
		return CollectionView.create(database, collection, methodInvocations);
	}

	/**
	 * Wraps the text as the value of a result field, so any value, including a bare array, parses
	 * as part of a document. For example, [1,2] becomes {result:[1,2]}. A document field becomes a
	 * Document, an array becomes a List, and any other value is returned as the field holds it.
	 */
	public Object parseLiteral(String text) throws DocumentParseException {
		//TODO: workaround for parsing of top-level arrays:
		final StringBuilder sb = new StringBuilder();
		final String padText = sb.append("{result:").append(text).append("}").toString();
		final DocumentField valueField = documentParser.parseDocument(padText, false).getChild("result");
		final Object value;
		if (valueField instanceof CollectionItem) {
			value = BsonConverter.toDocument((CollectionItem) valueField);
		} else if (valueField instanceof ArrayValue) {
			value = BsonConverter.toList((ArrayValue) valueField);
		} else {
			value = valueField.getValue();
		}
		return value;
	}

	public static boolean isFindQuery(ModuleNode moduleNode) {
		return isDbMethodCall("find", FIND_OPTION_NAMES, moduleNode);
	}

	public static boolean isAggregateQuery(ModuleNode moduleNode) {
		// Aggregate chains are checked against the same option names as find.
		return isDbMethodCall("aggregate", FIND_OPTION_NAMES, moduleNode);
	}

	public static boolean isFindOrAggregate(ModuleNode moduleNode) {
		// The aggregate walk runs only when the find walk returns false.
		return isFindQuery(moduleNode) || isAggregateQuery(moduleNode);
	}

	//------------------------------------------------------------------------------------------------------------------
	public ResultFactory executeLater(ModuleNode moduleNode) {
		// Parsing waits until the returned factory is called, so DocumentParseException and
		// RuntimeExceptions surface there rather than here.
		return () -> parseQuery(moduleNode);
	}
}
