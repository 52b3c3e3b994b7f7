package t3.utils.m.console;

/**
 * Owner of an editor whose word-wrap state is stored under the owner's name and shown by it.
 */
public interface WordWrapSettings {

	/** The key the word-wrap state is stored under. */
	String getDialogName();

	/** Told when the editor's word wrap was switched. */
	void setWordWrap(boolean wordWrap);
}
