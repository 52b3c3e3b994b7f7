package t3.veltavio.jdbc;

/**
 * Represents a database schema.
 */
public class Schema {

	/**
	 * Schema name.
	 */
	private final String schemaName;

	/**
	 * Database connection in which this schema resides.
	 */
	final SqlConnection connection;

	/**
	 * Creates a new instance of this class.
	 *
	 * @param connection must be provided
	 * @param schemaName must be provided
	 */
	Schema(SqlConnection connection, String schemaName) {
		// The name is kept exactly as the metadata row gave it. Neither argument is checked.
		this.connection = connection;
		this.schemaName = schemaName;
	}

	/**
	 * @return the name of the schema
	 */
	public String getName() {
		return schemaName;
	}

}
