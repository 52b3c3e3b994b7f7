/*
 * Lists the import formats on offer, each pairing a short title, a longer help text and the
 * TaskType that runs it. All texts are fixed strings except the two BSON ones. Their help text
 * gets an extra note when Platform reports one particular operating system release. That check
 * runs once, when the enum class is initialized, not on each call.
 */
package t3.utils.export.collectionimport;

import t3.f.scheduling.TaskType;
import t3.utils.Platform;
import t3.utils.export.ImportFormat;

public enum ImportType implements ImportFormat {

	JSON("JSON - Mongo shell, Studio 3T, mongoexport", "Import collections from JSON formatted files created with Studio 3T or 'mongoexport' compatible tools.", TaskType.JSON_IMPORT),
	CSV("CSV",
			"Import a collection from a CSV formatted file created with Studio 3T or other applications like MS Excel. You will be able to preview\n" +
			"the imported data as well as configure the import process.",
			TaskType.CSV_IMPORT),
	SQL("SQL database", "Import data from a live SQL database.", TaskType.SQL_IMPORT),
	/**
	 * Expects a dump root with one subfolder per database, each holding a data file and a metadata
	 * file per collection.
	 */
	BSON_FOLDER("BSON - mongodump folder",
			"Import databases and collections from a mongodump folder created with Studio 3T or MongoDB's 'mongodump' command-line\n" +
					"tool using the 'mongorestore' executable. It expects a dump root folder with a subfolder for each database containing two files per\n" +
					"collection: 'collection.bson' and 'collection.metadata.json', or 'collection.bson.gz' and 'collection.metadata.json.gz' if compression\n" +
					"was used. Additionally, an 'option.bson' file generated with 'oplog.bson' can exist in the root folder." +
					(Platform.isUbuntu20_04() ? "\nNote: On Ubuntu 20.04, MongoDB Tools below version 4.0 are not supported." : ""),
			TaskType.BSON_FOLDER_IMPORT),
	/**
	 * An archive cannot be browsed, but single databases or collections can still be selected.
	 */
	BSON_ARCHIVE("BSON - mongodump archive",
			"Import databases and collections from a mongodump archive file created with Studio 3T or MongoDB's 'mongodump --archive'\n"
					+ "command line tool using the 'mongorestore' executable. Please note that the content of a mongodump archive cannot be browsed.\n"
					+ "It is still possible to select any single database or collection (if available)." +
					(Platform.isUbuntu20_04() ? "\nNote: On Ubuntu 20.04, MongoDB Tools below version 4.0 are not supported." : ""),
			TaskType.BSON_ARCHIVE_IMPORT),
	COLLECTION("Another collection", "Import data from another collection, allowing you to specify how duplicates are handled.", TaskType.COLLECTION_IMPORT),
	;

	/**
	 * Each constant passes title, help text and task type in this order. The fields below may be
	 * declared after the constructor, which Java allows.
	 */
	ImportType(String descriptionTitle, String descriptionExtra, TaskType taskType) {
		this.descriptionTitle = descriptionTitle;
		this.descriptionExtra = descriptionExtra;
		this.taskType = taskType;
	}

	private final String descriptionTitle;
	private final String descriptionExtra;
	private final TaskType taskType;

	@Override
	public String getDescriptionTitle() {
		return descriptionTitle;
	}

	@Override
	public String getDescriptionExtra() {
		return descriptionExtra;
	}

	public TaskType getTaskType() {
		return taskType;
	}
}
