/*
 * Pairs an export format with an optional target collection. Instances come only from the static
 * creators, and only createCollection supplies a collection, so the collection stays null for CSV,
 * SQL, JSON and mongodump targets unless setCollection is called later.
 */
package t3.utils.export.tab;

import t3.utils.export.target.CollectionRef;
import t3.utils.export.wizard2.ExportType;

/**
 * Holds the chosen export format and, for collection exports, the target collection.
 */
public class ExportTargetFactory {

	private ExportType format;
	private CollectionRef collection;

	public static ExportTargetFactory createCsv() {
		return new ExportTargetFactory(ExportType.CSV);
	}

	public static ExportTargetFactory createSql() {
		return new ExportTargetFactory(ExportType.SQL);
	}

	public static ExportTargetFactory createCollection(CollectionRef collection) {
		return new ExportTargetFactory(ExportType.COLLECTION, collection);
	}

	public static ExportTargetFactory createJson() {
		return new ExportTargetFactory(ExportType.JSON);
	}

	public static ExportTargetFactory createMongodump() {
		return new ExportTargetFactory(ExportType.MONGODUMP);
	}

	private ExportTargetFactory(ExportType format) {
		this.format = format;
	}

	private ExportTargetFactory(ExportType format, CollectionRef collection) {
		// Chaining to the one-argument constructor keeps the format assignment in one place.
		this(format);
		this.collection = collection;
	}

	public ExportType getFormat() {
		return format;
	}

	public CollectionRef getCollection() {
		return collection;
	}

	/**
	 * The collection can be replaced afterwards, even on an instance created for a non-collection
	 * format.
	 */
	public void setCollection(CollectionRef collection) {
		this.collection = collection;
	}
}
