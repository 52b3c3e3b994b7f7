package t3.utils.codegen;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

import t3.utils.appprops.AppProperties;
import t3.utils.writer.TextFormatter;

public class IndentingCodeWriter extends TextFormatter {
	@Override
	public String lineSeparator() {
		return String.format("%n");
	}

	@Override
	public String indentation() { return StringUtils.repeat(" ", currentIndent()); }

	// Stack of indentation levels; the top one applies to new lines
	private Stack<Integer> indentStack = new Stack<>();
	@Override
	public void increaseIndent() { indentStack.push(currentIndent() + AppProperties.getInstance().getEditorTabWidth()); }
	@Override
	public void decreaseIndent() { indentStack.pop(); }

	/**
	 * Indicate that the current column should be kept as indentation for later lines.
	 */
	public void pushColumn() {
		// Used to align continuation lines under the current column, such as arguments after an
		// open bracket.
		indentStack.push(column);
	}

	/**
	 * Get the indentation level for current commands
	 * @return The current indentation field
	 */
	private int currentIndent() {
		return (indentStack.empty()) ? 0 : indentStack.peek();
	}

	private int lineNumber = 1, column = 0;

	/**
	 * Write a string, that is, append it in the given StringBuilder and split
	 * it into lines if it contains line breaks, keeping track of line and column.
	 * @param builder The StringBuilder to append to
	 * @param appended The added string, that gets split
	 */
	@Override
	public void appendTo(StringBuilder builder, String appended) {
		// Only '\n' splits; a preceding '\r' stays in the text. Each break is replaced by
		// startNewLine, so indentation and deferred text are applied there.
		int previous = 0;
		for (int i = 0; i< appended.length(); i++) {
			if (appended.charAt(i) == '\n') {
				builder.append(appended.substring(previous, i));
				startNewLine(builder);
				previous = i + 1;
			}
		}
		if (previous < appended.length()) {
			builder.append(appended.substring(previous));
			// Column only counts text after the last break; startNewLine already reset it to the
			// indent.
			column += appended.length() - previous;
		}
	}

	/**
	 * Get the line the writer is currently adding entries to.
	 * @return The current line
	 */
	public int getLineNumber() {
		return lineNumber;
	}

	private Queue<String> deferred = new LinkedList<>();

	/**
	 * Schedule a string for the end of the current line.
	 * @param append A string that needs to be added at the end of the current line
	 */
	public void deferLine(String append) {
		deferred.add(append);
	}

	/**
	 * Issue a new line and indent entries to the required level
	 * @param builder The StringBuilder continuing the previous line
	 */
	public void startNewLine(StringBuilder builder) {
		// Deferred strings are flushed in the order they were added, before the line break, so
		// they end the current line.
		while (!deferred.isEmpty()) {
			builder.append(deferred.poll());
		}
		builder.append(lineSeparator());
		builder.append(indentation());
		// Column restarts at the indent width since the indentation spaces were just written.
		column = currentIndent();
		lineNumber++;
	}

	// Imports and interfaces collected while writing, handed out sorted.
	private Set<String> imports = new HashSet<>();
	public void addImport(String element) { imports.add(element); }
	public Stream<String> getImports() {
		// Sorting gives stable output independent of HashSet order; duplicates are dropped when
		// added.
		return imports.stream().sorted();
	}
	private Set<String> interfaces = new HashSet<>();
	public void addInterface(String element) { interfaces.add(element); }
	public Stream<String> getInterfaces() {
		return interfaces.stream().sorted();
	}
}
