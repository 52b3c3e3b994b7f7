package t3.utils.shell2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

import t3.utils.m.console.ErrorReport;
import t3.utils.bson2.script.parser.ModuleNode;
import t3.utils.bson2.script.parser.ParseContext;
import t3.utils.bson2.script.parser.ScriptLexer;
import t3.utils.bson2.script.parser.ScriptParseResult;
import t3.utils.shell.grammar.generated.ScriptTokenSource;

/**
 * Helper class for splitting input text into statements
 */
public class ShellStatement extends ErrorReport {
	public static final String CLS_COMMAND = "cls";
	public static final String T3RUN_COMMAND = "t3run";
	public static final String T3EDIT_COMMAND = "t3edit";
	public static final String MANATEE_COMMAND = "manatee";
	public static final String INTELLISHELL_COMMAND = "intellishell";
	
	/**
	 * The raw input text.
	 */
	private final String aux;
	
	private final ParseContext parseTree;
	private final CommonTokenStream tokens;
	private final List allNodes;
	private final List filteredNodes;
	private final ModuleNode statement;
	
	/**
	 * Used for shell commands that bypass parsing: no errors, no parse tree or tokens, no nodes.
	 */
	public ShellStatement(String aux) {
		this(aux, Collections.emptyList(), null, null, Collections.emptyList());
	}
	
	public ShellStatement(String entity, List items,
			ParseContext parseTree, CommonTokenStream tokens,
			List nodes) {
		
		super(items);
		this.aux = entity;
		this.parseTree = parseTree;
		this.tokens = tokens;
		this.allNodes = nodes;
		// Computed once; keeps only find/aggregate statements.
		this.filteredNodes = (List) allNodes.stream()
				.filter(x -> ShellCommandParser.isFindOrAggregate(((ShellStatement) x).getStatement()))
				.collect(Collectors.toList());
		this.statement = null;
	}

	/**
	 * One top-level statement of a parsed text.
	 */
	public ShellStatement(ModuleNode statement) {
		super(Collections.emptyList());
		this.aux = null;
		this.parseTree = null;
		this.tokens = null;
		this.allNodes = Collections.emptyList();
		this.filteredNodes = Collections.emptyList();
		this.statement = statement;
	}

	public ModuleNode getStatement() {
		return statement;
	}

	public int getStartIndex() {
		return statement.getBody().getStart().getStartIndex();
	}

	/**
	 * The stop index is exclusive: a body over chars 10 to 14 gives 10 and 15. Without a stop
	 * token the range is empty, with start equal to stop.
	 */
	public int getStopIndex() {
		if (statement.getBody().getStop() == null) {
			return getStartIndex();
		} else {
			return statement.getBody().getStop().getStopIndex() + 1;
		}
	}
	
	public String getAux() {
		return aux;
	}
	
	public ParseContext getParseTree() {
		return parseTree;
	}
	
	public CommonTokenStream getTokenStream() {
		return tokens;
	}
	
	public static boolean isShellCommand(String text) {
		// "cls" must match exactly, while the other commands only need the prefix, so arguments
		// may follow.
		return (text.equals(CLS_COMMAND) ||
			text.startsWith(T3EDIT_COMMAND) ||
			text.startsWith(T3RUN_COMMAND));
	}
	
	public static boolean isSimpleCommand(String text) {
		// The text is trimmed first so a trailing newline does not count. Any text spanning
		// several lines is never simple.
		String trimmed = text.trim();
		if (trimmed.split("\\n").length>1) {
			return false;
		}
		
		// Requiring an exact match or a trailing space keeps e.g. "shows" from matching. "edit"
		// always needs an argument.
		return (trimmed.equals("help") ||
				text.startsWith("help ") ||
				trimmed.equals("show") ||
				text.startsWith("show ") ||
				trimmed.equals("use") ||
				text.startsWith("use ") ||
				text.startsWith("edit "));
	}
	
	/**
	 * Parses the given text's contents
	 * @param text the shell command text
	 * @return the shell statement
	 */
	public static ShellStatement parse(String text, boolean support3TCommands) {
		// A case-preserving parse runs first. A lower-cased retry happens only if that parse had
		// errors.
		ShellStatement a = parseInternal(text, false, support3TCommands);
		
		List nodesA = a.getItems();
		if (nodesA.isEmpty()) {
			// no errors, nothing to improve
			return a;
		}
		
		ShellStatement b = parseInternal(text, true, support3TCommands);
		List nodesB = b.getItems();
		
		// The lower-cased parse wins only with strictly fewer errors; ties keep the
		// case-preserving result.
		if (nodesA.size()>nodesB.size()) {
			// prefer the parse with fewer errors
			return b;
		}
		
		return a;
	}
	
	public static ShellStatement parseInternal(String mainText,
			boolean lowerCase, boolean support3TCommands) {
		
		// Shell commands skip the lexer and parser entirely.
		if (support3TCommands && isShellCommand(mainText)) {
			return new ShellStatement(mainText);
		}
		
		ScriptTokenSource input;
		input = new ScriptLexer(mainText)
			.setLowerCase(lowerCase)
			.setEnabled(true)
			.build();
		
		CommonTokenStream tokens = new CommonTokenStream(input);
		ScriptParseResult parser = new ScriptParseResult(tokens);
		
		var errors = new ArrayList();
		
		// Listener errors and error nodes found by the tree walk go into the same list.
		parser.addErrorListener(new SyntaxErrorCollector(errors));
		
		ParseContext tree = parser.script();
		ParseTreeWalker.DEFAULT.walk(new ErrorNodeCollector(errors), tree);
		
		List nodes = ShellCommandParser.findTopLevelStatements(tree);
		
		return new ShellStatement(mainText, errors, tree, tokens, nodes);
	}
	
	public List getAllNodes() {
		return allNodes;
	}
	
	/**
	 * Searches for a statement at the given text index
	 * @param index index into the text for which to find the statement
	 * @return the node at the given index, or <code>null</code> if not found
	 */
	public ShellStatement getNodeAt(int index) {
		return findNodeAt(allNodes, index);
	}

	/**
	 * Searches for a statement at the given text index, filtering out commands
	 * like "show collections" and such.
	 * @param index index into the text for which to find the statement
	 * @return the node at the given index, or <code>null</code> if not found
	 */
	public ShellStatement getFilteredNodeAt(int index) {
		return findNodeAt(filteredNodes, index);
	}

	@SuppressWarnings("unchecked")
	private ShellStatement findNodeAt(List nodeList, int index) {
		// must find last matching node, because nodes may be nested, and the
		// order of the statements is from outer elements to inner elements.
		ShellStatement result = null;

		// Both ends are inclusive. For example, with an outer node 0-20 and an inner node 5-10,
		// index 7 yields the inner node.
		for (ShellStatement node: (List<ShellStatement>) nodeList) {
			int start = node.getStartIndex();
			int end = node.getStopIndex();

			if (start<=index && end>=index) {
				result = node;
			}
		}

		return result;
	}
}
