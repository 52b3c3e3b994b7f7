package t3.veltavio.jdbc;

/**
 * Database catalog definition.
 */
public class Catalog {

	/**
	 * Name of the catalog.
	 */
	private final String name;

	/**
	 * Database connection in which this catalog resides.
	 */
	final SqlConnection connection;

	/**
	 * Creates a new instance of this class.
	 *
	 * @param connection must be provided
	 * @param name must be provided
	 */
	Catalog(SqlConnection connection, String name) {
		// The name is kept exactly as the metadata row gave it. Neither argument is checked.
		this.connection = connection;
		this.name = name;
	}

	/**
	 * @return the name of the catalog
	 */
	public String getName() {
		return name;
	}

}
