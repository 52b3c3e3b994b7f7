/*
 * Holds the values that the change/merge wizard pages share. The source location and the merge
 * target are fixed at construction. The mode and the callback are replaced through setters. The
 * ScanSettings and LookupSpec objects are final, and the pages edit them in place, so every page
 * that holds this state sees each change at once. The mode starts as CHANGE_SOURCE.
 */
package t3.eldanex.merge.wizard;

import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import t3.eldanex.reschema.CollectionSource;
import t3.eldanex.reschema.ScanSettings;
import t3.eldanex.reschema.SourceData;

/**
 * Shared model of the change/merge wizard pages: the chosen mode, the new source collection
 * (CHANGE_SOURCE), the $lookup settings (MERGE) and the scan settings used afterwards.
 */
public class MergeWizardState
{
	private final RootDocument documentTemplate;
	private final SourceData source;
	private final MongoConnection connection;
	private final String databaseName;
	private final String collectionName;
	/**
	 * These three merge fields are null when the five-argument constructor is used.
	 */
	private final MongoConnection mergeConnection;
	private final String mergeDatabase;
	private final String mergeCollection;

	/**
	 * The default makes SourcePage start with "Change source" selected and makes its completeness
	 * check true.
	 */
	private MergeMode mode = MergeMode.CHANGE_SOURCE;
	private CollectionSource callback;
	/**
	 * A single ScanSettings instance for the whole wizard, shared by reference.
	 */
	private final ScanSettings options = new ScanSettings();
	/**
	 * Created once from mergeCollection; BaseDatabasePage and MergePreviewPage both read and edit
	 * this same instance.
	 */
	private final LookupSpec mergeSettings;

	public MergeWizardState(RootDocument documentTemplate, SourceData source, MongoConnection connection, String databaseName,
			String collectionName)
	{
		// With no merge target, the LookupSpec is created with a null from collection, so the user
		// has to enter it.
		this(documentTemplate, source, connection, databaseName, collectionName, null, null, null);
	}

	/**
	 * The second connection, database and collection name the collection to merge in; its name is
	 * preset as the lookup's from collection.
	 */
	public MergeWizardState(RootDocument documentTemplate, SourceData source, MongoConnection connection, String databaseName,
			String collectionName, MongoConnection mergeConnection, String mergeDatabase, String mergeCollection)
	{
		this.documentTemplate = documentTemplate;
		this.source = source;
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.mergeConnection = mergeConnection;
		this.mergeDatabase = mergeDatabase;
		this.mergeCollection = mergeCollection;
		// Presets the lookup's from collection to the name of the collection to merge.
		this.mergeSettings = new LookupSpec(mergeCollection);
	}

	public RootDocument getDocumentTemplate()
	{
		return documentTemplate;
	}

	public SourceData getSource()
	{
		return source;
	}

	public MongoConnection getConnection()
	{
		return connection;
	}

	public String getDatabaseName()
	{
		return databaseName;
	}

	public String getCollectionName()
	{
		return collectionName;
	}

	public MongoConnection getMergeConnection()
	{
		return mergeConnection;
	}

	public String getMergeDatabase()
	{
		return mergeDatabase;
	}

	public String getMergeCollection()
	{
		return mergeCollection;
	}

	public MergeMode getMode()
	{
		return mode;
	}

	public void setMode(MergeMode mode)
	{
		this.mode = mode;
	}

	public CollectionSource getCallback()
	{
		return callback;
	}

	public void setCallback(CollectionSource callback)
	{
		this.callback = callback;
	}

	public ScanSettings getOptions()
	{
		return options;
	}

	public LookupSpec getMergeSettings()
	{
		return mergeSettings;
	}
}
