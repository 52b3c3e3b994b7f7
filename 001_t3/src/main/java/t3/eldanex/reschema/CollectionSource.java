/*
 * Describes a data source that reads one collection and builds migration tasks over it, either
 * capped by a scan mode and a limit or in full. queryLimited picks a cursor shape for the mode and
 * wraps it with the given connection. toMap and fromMap round-trip the collection name alongside
 * the fields kept by the parent class.
 */
package t3.eldanex.reschema;

import java.util.Map;
import java.util.UUID;

import org.bson.Document;

import app.task.SchemaObject;
import app.utils.connman.MongoConnection;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.json.DocumentParseException;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.codec.query.CollectionCursor;
import t3.utils.codec.query.CollectionView;
import t3.utils.source.DatasetTask;
import t3.utils.source.MigrationTask;

public class CollectionSource extends SourceData {

	private String collectionName;

	public CollectionSource(UUID uuid, String database, String collection) {
		super(uuid, database, StageType.SINGLE_COLLECTION);
		this.collectionName = collection;
	}

	/**
	 * Returns the connection id that was passed as the first constructor argument and is held by
	 * the parent.
	 */
	public UUID getUuid() {
		return connectionId;
	}

	@Override
	public DatasetTask queryLimited(MongoConnection con, ScanMode mode, int limit) {
		CollectionCursor cursor = null;
		// FIRST and QUICK read the first limit documents in natural order. RANDOM uses a $sample
		// stage of size limit. LAST sorts by _id descending and falls back to an unsorted,
		// unlimited view if the sort text fails to parse. Any other mode reads without a limit.
		switch (mode) {
		case FIRST:
		case QUICK:
			cursor = CollectionView.openCollection(database, collectionName).limit(limit);
			break;
		case RANDOM:
			AggregateQuery aggr = AggregateQuery.create(database, collectionName);
			Document dto = new Document();
			dto.append("size", limit);
			aggr.addStage("$sample", dto);
			cursor = aggr;
			break;
		case LAST:
			try {
				cursor = CollectionView.openCollection(database, collectionName).sort("{ _id: -1 }").limit(limit);
			} catch (DocumentParseException e) {
				cursor = CollectionView.openCollection(database, collectionName);
			}
			break;
		default:
			cursor = CollectionView.openCollection(database, collectionName);
			break;
		}

		return new MigrationTask(con, cursor, true);
	}

	@Override
	public DatasetTask queryAll(MongoConnection con) {
		CollectionView view = CollectionView.openCollection(database, collectionName);
		
		// Without a license, a full read is capped at 1000 documents.
		if (!SchemaObject.isLicensed()) {
			view.limit(1000);
		}

		return new MigrationTask(con, view, true);
	}

	@Override
	public String describe() {
		MongoConnectionInfo info = getConnection();
		if (info != null) {
			return info.toString() + " -> " + database + " -> " + collectionName;
		}

		return "Connection no longer exists";
	}

	@Override
	public Map toMap() {
		Map map = super.toMap();
		map.put("collection", collectionName);
		return map;
	}

	public static CollectionSource fromMap(Map map, UUID connectionId, String database) {
		String collection = (String) map.get("collection");
		return new CollectionSource(connectionId, database, collection);
	}

	@Override
	public String describeCollections() {
		return collectionName;
	}

	@Override
	public String getCollectionName() {
		return collectionName;
	}
}
