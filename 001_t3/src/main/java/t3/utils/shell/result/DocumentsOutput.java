package t3.utils.shell.result;

import java.util.List;

import app.utils.document.Document2;
import t3.utils.shell.ShellResult;

/**
 * A run of consecutive documents parsed out of the shell's text output, kept in the order found.
 */
public final class DocumentsOutput extends ShellOutput {
	private final List<Document2> documents;

	public DocumentsOutput(List<Document2> documents, ShellResult shellOutput) {
		super(shellOutput);
		this.documents = documents;
	}

	public List<Document2> getDocuments() {
		return documents;
	}

	@Override
	public String toString() {
		return "CollectionResult{" +
				"documents=" + documents +
				"} " + super.toString();
	}
}
