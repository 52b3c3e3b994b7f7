package t3.eldanex.reschema;

import app.utils.document.RootDocument;

/**
 * A source document together with the target document built from it during a transform.
 */
public class DocumentPair {
	private RootDocument source;
	private RootDocument target;


	public DocumentPair( RootDocument source, RootDocument target ) {
		this.source = source;
		this.target = target;

	}


	public RootDocument getSource() {
		return source;
	}


	public RootDocument getTarget() {
		return target;
	}
}
