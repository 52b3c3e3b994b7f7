/*
 * Holds a run of consecutive documents parsed from the shell's text output, together with the
 * shell result they came from. ExecutionResultFactory fills the list in text order.
 */
package t3.utils.shell.result;

import java.util.List;

import app.utils.document.RootDocument;
import t3.utils.shell.ShellResult;

public final class DocumentsOutput extends ShellOutput {
	private final List<RootDocument> documents;

	public DocumentsOutput(List<RootDocument> documents, ShellResult shellOutput) {
		super(shellOutput);
		this.documents = documents;
	}

	public List<RootDocument> getDocuments() {
		return documents;
	}

	@Override
	public String toString() {
		return "CollectionResult{" +
				"documents=" + documents +
				"} " + super.toString();
	}
}
