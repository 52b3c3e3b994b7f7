package t3.utils.access.model;

/**
 * The resource a privilege applies to: the cluster, any resource, or a database and collection
 * (an empty name stands for every database or collection).
 */
public class Resource {

	private final boolean cluster;
	private final boolean anyResource;
	private final String db;
	private final String collection;

	/**
	 * Immutable. The factories never set cluster and anyResource together.
	 */
	private Resource(boolean cluster, boolean anyResource, String db, String collection) {
		this.cluster = cluster;
		this.anyResource = anyResource;
		this.db = db;
		this.collection = collection;
	}

	public static Resource cluster() {
		return new Resource(true, false, "", "");
	}

	public static Resource anyResource() {
		return new Resource(false, true, "", "");
	}

	/**
	 * Neither name may be null, because toString and PrivilegeNode call isEmpty on them.
	 */
	public static Resource of(String db, String collection) {
		return new Resource(false, false, db, collection);
	}

	public boolean isCluster() {
		return cluster;
	}

	public boolean isAnyResource() {
		return anyResource;
	}

	public String getDb() {
		return db;
	}

	public String getCollection() {
		return collection;
	}

	@Override
	public String toString() {
		if (cluster) {
			return "cluster";
		}
		if (anyResource) {
			return "anyResource";
		}
		// Example: of("", "orders") gives "db: <any>, collection: orders".
		return "db: " + (db.isEmpty() ? "<any>" : db) + ", collection: " + (collection.isEmpty() ? "<any>" : collection);
	}
}
