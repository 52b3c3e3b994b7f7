package t3.utils.source;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import app.utils.document.RootDocument;
import t3.utils.bson2.BsonConverter;

/**
 * Task handle for {@link SqlQuerySource}
 * 
 */
class SqlQueryCursor implements TaskHandle {
	final SqlQuerySource owner;
	/**
	 * Counts documents returned by next().
	 */
	private final AtomicLong rowCount;
	
	SqlQueryCursor(SqlQuerySource owner) {
		this.owner = owner;
		this.rowCount = new AtomicLong(0);
	}
	
	@Override
	public boolean hasNext() {
		// owner.result is null until the owner's open() has run, so calling earlier
		// throws NullPointerException.
		return owner.result.hasNext();
	}
	
	@Override
	public Pair next() {
		RootDocument r = owner.result.nextDocument();
		Document doc2 = BsonConverter.toDocument(r);
		rowCount.incrementAndGet();
		
		return new Pair(r, doc2);
	}
	
	@Override
	public long getDocumentsRead() {
		return rowCount.get();
	}
}
