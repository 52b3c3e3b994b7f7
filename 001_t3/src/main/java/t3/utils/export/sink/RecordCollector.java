package t3.utils.export.sink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bson.Document;

import app.utils.document.Document2;

/**
 * Keeps every written record in memory, in write order; records and bsonDocuments always have
 * equal length and matching indices.
 */
public final class RecordCollector implements DocumentSink
{
	private final List<Document2> records = new ArrayList<>();
	private final List<Document> bsonDocuments = new ArrayList<>();

	@Override
	public void start()
	{
		// Nothing to do
	}

	@Override
	public void write(Document2 rec, Document bson, SkipListener isSkipped)
	{
		// Both lists are appended together so that index i in one corresponds to index i in the
		// other; null arguments are stored as given.
		this.records.add(rec);
		this.bsonDocuments.add(bson);
	}

	@Override
	public void close()
	{
		// Nothing to do
	}

	/**
	 * Read-only views over the live lists, so later writes show through.
	 */
	public List<Document2> getRecords()
	{
		return Collections.unmodifiableList(this.records);
	}

	public List<Document> getBsonDocuments()
	{
		return Collections.unmodifiableList(this.bsonDocuments);
	}
}
