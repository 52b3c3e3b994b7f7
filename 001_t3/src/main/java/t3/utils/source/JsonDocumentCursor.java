/*
 * Pulls documents one at a time from a JsonDocumentSource and keeps one read-ahead document in
 * current, so hasNext can answer before next hands that document out.
 */
package t3.utils.source;

import org.apache.commons.math3.util.Pair;

import app.utils.document.RootDocument;
import t3.utils.bson2.BsonConverter;

/**
 * Task handle for {@link JsonDocumentSource}
 */
class JsonDocumentCursor implements TaskHandle {
	final JsonDocumentSource owner;
	RootDocument current;
	
	JsonDocumentCursor(JsonDocumentSource owner) {
		this.owner = owner;
		current = null;
	}
	
	@Override
	public boolean hasNext() {
		if (current==null) {
			current = readNext();
		}
		return (current != null);
	}
	
	@Override
	public Pair next() {
		if (!hasNext()) {
			throw new IllegalStateException();
		}
		
		RootDocument r = current;
		current = readNext();
		
		return new Pair(r, BsonConverter.toDocument(r));
	}
	
	private RootDocument readNext() {
		Pair docAndMaybeSuccessWhatever;
		
		// Skips results whose success flag is false until a document is parsed or the source
		// returns a null document, which ends the stream.
		do {
			docAndMaybeSuccessWhatever = owner.parseNext();
		} while (docAndMaybeSuccessWhatever.getFirst() != null &&
				!(Boolean)docAndMaybeSuccessWhatever.getSecond());
		
		return (RootDocument)docAndMaybeSuccessWhatever.getFirst();
	}
	
	@Override
	public long getDocumentsRead() {
		// Reports the owner's character position, not a count of documents.
		return owner.position;
	}
}
