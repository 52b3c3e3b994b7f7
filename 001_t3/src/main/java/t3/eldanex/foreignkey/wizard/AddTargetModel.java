/*
 * Holds every choice made in the add-target wizard, in one object shared by the wizard and all its
 * pages. The target page writes the connection, database, collection name and the included flag.
 * The field page writes the field states, and the related page writes the related collection. The
 * wizard hands these values out through its own getters.
 */
package t3.eldanex.foreignkey.wizard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import t3.eldanex.reschema.CollectionRef;

public class AddTargetModel
{
	/**
	 * Supplied by the caller; the field page builds its field widget from this document, and the
	 * other pages read the existing collection refs.
	 */
	private final RootDocument document;
	private final List<CollectionRef> collections;
	private MongoConnection connection;
	private String databaseName;
	private String collectionName;
	/**
	 * Starts empty. With an empty map the field page counts as incomplete, because every entry of
	 * an empty map passes the "all unchecked" test.
	 */
	private Map fieldStates = new HashMap();
	/**
	 * Only read back through the wizard; none of these pages sets it.
	 */
	private SourceMode sourceMode = SourceMode.NONE;
	/**
	 * Null means the "None" row was chosen on the related page.
	 */
	private CollectionRef relatedCollection;
	private boolean targetIncluded = false;
	
	public AddTargetModel(RootDocument document, List<CollectionRef> collections)
	{
		this.document = document;
		this.collections = collections;
	}
	
	public RootDocument getDocument()
	{
		return document;
	}
	
	public List<CollectionRef> getCollections()
	{
		return collections;
	}
	
	public MongoConnection getConnection()
	{
		return connection;
	}

	public void setConnection(MongoConnection connection)
	{
		this.connection = connection;
	}

	public String getDatabaseName()
	{
		return databaseName;
	}

	public void setDatabaseName(String databaseName)
	{
		this.databaseName = databaseName;
	}

	public String getCollectionName()
	{
		return collectionName;
	}

	public void setCollectionName(String collectionName)
	{
		this.collectionName = collectionName;
	}

	public Map getFieldStates()
	{
		return fieldStates;
	}

	public void setFieldStates(Map fieldStates)
	{
		this.fieldStates = fieldStates;
	}

	public SourceMode getSourceMode()
	{
		return sourceMode;
	}

	public void setSourceMode(SourceMode sourceMode)
	{
		this.sourceMode = sourceMode;
	}

	public CollectionRef getRelatedCollection()
	{
		return relatedCollection;
	}

	public void setRelatedCollection(CollectionRef relatedCollection)
	{
		this.relatedCollection = relatedCollection;
	}

	public boolean isTargetIncluded()
	{
		return targetIncluded;
	}

	public void setTargetIncluded(boolean targetIncluded)
	{
		this.targetIncluded = targetIncluded;
	}

}
