package t3.utils.codegen;

import t3.utils.values.containers.ContainerAdapter;
import t3.utils.values.containers.ContainerAdapters;
import t3.utils.values.output.writers.ContainerWriterBase;

/**
 * A base class for code generators, providing common facilities
 * and requiring implementations for content analysis.
 */
public abstract class CodeWriterFacade extends ContainerWriterBase {
	/**
	 * Determine whether the given container has content, that is, items in Collection,
	 * keys in Document, elements in List. When the container type is unknown, the
	 * object is treated as having no content.
	 * @param object The object, whose content needs to be inspected.
	 * @return true, iff there is an actual element
	 */
	public boolean hasContent(Object object) {
		// Throws NullPointerException for a null object.
		ContainerAdapter containerAdapter = ContainerAdapters.getAdapter(object.getClass());
		// Unknown container types have no adapter and count as empty.
		return containerAdapter != null && containerAdapter.getContainer(object).size() > 0;
	}

	/**
	 * Add an import statement
	 * @param importPath The path, in the required Format
	 */
	public void addImport(String importPath) { ((IndentingCodeWriter)getFormatter()).addImport(importPath); }

	/**
	 * Add an interface statement
	 * @param interfaceName The interface, in the required Format
	 */
	public void addInterface(String interfaceName) { ((IndentingCodeWriter)getFormatter()).addInterface(interfaceName); }
	/**
	 * Schedule a string for the end of the current line.
	 * @param append A string that needs to be added at the end of the current line
	 */
	public void deferLine(String append) {((IndentingCodeWriter)getFormatter()).deferLine(append);}

	/**
	 * Issue a new line and indent entries to the required level
	 * @param builder The StringBuilder continuing the previous line
	 */
	public void startNewLine(StringBuilder builder) {((IndentingCodeWriter)getFormatter()).startNewLine(builder);}

	/**
	 * Get the line the writer is currently adding entries to.
	 * @return The current line
	 */
	public int getLineNumber() {return ((IndentingCodeWriter)getFormatter()).getLineNumber();}
}
