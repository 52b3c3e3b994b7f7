package t3.utils.source;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import app.utils.document.RootDocument;
import t3.utils.bson2.BsonConverter;

/**
 * Task handle for {@link DocumentListSource}
 */
class DocumentListCursor implements TaskHandle {
	final DocumentListSource owner;
	final Iterator iterator;
	private final AtomicLong count;
	
	DocumentListCursor(DocumentListSource owner,
			Iterator iterator) {
		
		this.owner = owner;
		this.iterator = iterator;
		count = new AtomicLong(0);
	}
	
	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}
	
	@Override
	public Pair next() {
		// The list must hold only RootDocument instances, otherwise a ClassCastException is thrown.
		// An exhausted iterator throws NoSuchElementException.
		RootDocument doc = (RootDocument) iterator.next();
		Document doc2x = BsonConverter.toDocument(doc);
		// Counted only after conversion succeeded.
		count.incrementAndGet();
		
		return new Pair(doc, doc2x);
	}
	
	@Override
	public long getDocumentsRead() {
		return count.get();
	}
}
