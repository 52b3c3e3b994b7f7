package t3.eldanex.reschema;

import app.utils.document.Document2;

/**
 * A source document together with the target document built from it during a transform.
 */
public class DocumentPair {
	private Document2 source;
	private Document2 target;


	public DocumentPair( Document2 source, Document2 target ) {
		this.source = source;
		this.target = target;

	}


	public Document2 getSource() {
		return source;
	}


	public Document2 getTarget() {
		return target;
	}
}
