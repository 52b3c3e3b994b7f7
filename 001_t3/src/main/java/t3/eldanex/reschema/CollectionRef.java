/*
 * Identifies one collection by connection id, database and collection name, and converts to and
 * from a plain map for saving. Equality and hashing use those three values, so refs work as map
 * keys, as in the sample manager's per-target map. The display name is looked up from the
 * connection manager and cached on first use.
 */
package t3.eldanex.reschema;

import com.google.common.base.Objects;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;

public class CollectionRef {
	private final UUID connectionId;
	private final String database;
	private final String collection;
	private String cachedDisplayName;


	public CollectionRef( UUID connectionId, String database, String collection ) {
		this.connectionId = connectionId;
		this.database = database;
		this.collection = collection;
		this.cachedDisplayName = null;
	}


	public UUID getConnectionId() {
		return connectionId;
	}


	public String getDatabase() {
		return database;
	}


	public String getCollection() {
		return collection;
	}


	/**
	 * Builds "database.collection@description" once and reuses it, so a connection renamed or
	 * deleted later is not reflected; a missing connection yields the fixed placeholder text.
	 */
	public String getDisplayName() {
		if( cachedDisplayName == null ) {
			MongoConnectionInfo info = ConnectionManager.getInstance().findConnection( connectionId );
			String infoDescription = ( info == null ? "<connection no longer exists>" : info.describe() );
			cachedDisplayName = database + "." + collection + "@" + infoDescription;
		}
		return cachedDisplayName;
	}


	public Map toMap() {
		Map map = new HashMap();

		map.put( "connectionID", connectionId );
		map.put( "database", database );
		map.put( "collection", collection );

		return map;
	}


	/**
	 * Missing keys give null fields; values of another type throw ClassCastException.
	 */
	public static CollectionRef fromMap( Map map ) {
		UUID connectionId = (UUID) map.get( "connectionID" );
		String database = (String) map.get( "database" );
		String collection = (String) map.get( "collection" );

		return new CollectionRef( connectionId, database, collection );
	}


	public CollectionRef copy() {
		return new CollectionRef( connectionId, database, collection );
	}


	@Override
	public boolean equals( Object o ) {
		if( o instanceof CollectionRef ) {
			CollectionRef other = (CollectionRef) o;
			// Two refs with all six fields null are equal; otherwise any null field on this side
			// gives false, even against a ref holding the same values.
			if( connectionId == null && database == null && collection == null &&
				other.connectionId == null && other.database == null && other.collection == null ) {
				return true;
			}
			if( connectionId == null || database == null || collection == null ) {
				return false;
			}

			return connectionId.equals( other.connectionId ) && database.equals( other.database ) && collection.equals( other.collection );
		}
		return false;
	}


	@Override
	public int hashCode() {
		return Objects.hashCode( connectionId, database, collection );
	}
}
