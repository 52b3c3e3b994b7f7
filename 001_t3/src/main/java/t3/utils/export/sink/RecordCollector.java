/*
 * Keeps every written document in memory instead of serializing it, storing the RootDocument and
 * its BSON form in two parallel lists so that index i of each refers to the same record; start and
 * close do nothing.
 */
package t3.utils.export.sink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bson.Document;

import app.utils.document.RootDocument;

public final class RecordCollector implements DocumentSink
{
	private final List<RootDocument> records = new ArrayList<>();
	private final List<Document> bsonDocuments = new ArrayList<>();

	@Override
	public void start()
	{
		// Nothing to do
	}

	@Override
	public void write(RootDocument rec, Document bson, SkipListener isSkipped)
	{
		this.records.add(rec);
		this.bsonDocuments.add(bson);
	}

	@Override
	public void close()
	{
		// Nothing to do
	}

	public List<RootDocument> getRecords()
	{
		// A read-only view, so later writes show up in it.
		return Collections.unmodifiableList(this.records);
	}

	public List<Document> getBsonDocuments()
	{
		return Collections.unmodifiableList(this.bsonDocuments);
	}
}
