package t3.utils.codegen;

import java.util.function.Function;
import java.util.stream.Collectors;

public abstract class ProgramCodeGen extends QueryCodeGenerator {
	public static final String PROGRAM_NAME = "Program";

	/**
	 * Write an opening statement followed by " {", then indent and start a new line
	 * to continue writing code inside of this block
	 *
	 * @param statement The statement that opens the block
	 */
	protected void openBlock(String statement) {
		// The brace stays on the statement's line; indent is pushed before the break so the new
		// line is already indented.
		appendText(statement);
		appendText(" {");
		pushIndent();
		flushLine();
	}

	/**
	 * Complement openBlock by removing the indentation and writing the closing bracket
	 */
	protected void closeBlock() {
		// Indent is popped before the break so the closing brace lands at the outer level.
		popIndent();
		flushLine();
		appendText("}");
	}

	/**
	 * Collect a language's imports, in the required format, and return them ready to be used inside the file
	 *
	 * @return A String containing all required import statements, one per line
	 */
	protected String formatImports() {
		// For example, path java.util.List gives "import java.util.List;" followed by the platform
		// line separator.
		return formatEach((Function<String, String>) path -> String.format("import %s;", path));
	}

	protected String joinInterfaces() {
		// Interfaces are sorted and joined as "A, B"; empty when none were added.
		return getInterfaces().collect(Collectors.joining(", "));
	}
}
