package t3.eldanex.reschema;

import app.utils.document.RootDocument;

/**
 * A target document together with the source document it is built from during a transform.
 */
public class DocumentPair {
	private RootDocument target;
	private RootDocument source;


	public DocumentPair( RootDocument target, RootDocument source ) {
		this.target = target;
		this.source = source;

	}


	public RootDocument getTarget() {
		return target;
	}


	public RootDocument getSource() {
		return source;
	}
}
