package t3.veltavio.jdbc;

import java.sql.Connection;
import java.util.Properties;

import app.veltavio.SqlFormat;
import t3.veltavio.dialect.AbstractSqlDialect;
import t3.veltavio.dialect.PostgreSqlGenerator;

/**
 * SQL connector for PostgreSQL databases.
 */
public class PostgresConnector extends AbstractConnector {

	/**
	 * Private constructor - use static methods to instantiate.
	 * @param format the output SQL format
	 */
	private PostgresConnector(SqlFormat format) {
		// The format picks which PostgreSQL SQL flavour the statement builder generates.
		super(format);
	}

	/**
	 * @return a connector for PostgreSQL databases.
	 */
	public static PostgresConnector createPostgres() {
		return new PostgresConnector(SqlFormat.POSTGRE);
	}

	/**
	 * @return a connector for PostgreSQL databases, formatting SQL as for
	 * version 9.2.
	 */
	public static PostgresConnector createPostgres92() {
		return new PostgresConnector(SqlFormat.POSTGRE_9_2);
	}

	@Override
	public AbstractSqlDialect createStatementBuilder() {
		return new PostgreSqlGenerator(getFormat());
	}

	@Override
	protected t3.veltavio.jdbc.SqlConnection openDatabase() throws Exception {
		Properties props = new Properties();

		// Custom options are added after user, password and database, so an option with the same
		// key replaces those values.
		props.put("user", getConfig().getUserName());
		props.put("password", getConfig().getCredentials().revealString());
		props.put("database", getConfig().getDatabase());
		props.putAll(getConfig().getCustomOptions());

		// The endpoint is opened before the try block. On failure it is closed here; on success it
		// is closed only by the connection's close action.
		Endpoint ep = openEndpoint();
		try {
			String jdbcUrl = "jdbc:postgresql://" + ep.getHost() + ":" + ep.getPort() + "/" + getConfig().getDatabase();
			Connection conn = openConnection(jdbcUrl, props);

			// return connection wrapper
			return new PostgresConnection(this, getConfig(), conn,
					() -> createStatementBuilder(), new TimestampConverter())
					.addCloseAction(() -> ep.close());
		} catch (Throwable t) {
			ep.close();
			throw t;
		}
	}

}
