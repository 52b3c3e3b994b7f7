package t3.veltavio.jdbc;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.veltavio.DatabaseException;
import app.veltavio.SqlScript;
import app.veltavio.SqlStatement;
import t3.veltavio.connection.ResultCursor;
import t3.veltavio.dialect.AbstractSqlDialect;
import t3.veltavio.schema.Row;
import t3.veltavio.schema.Value;
import t3.utils.ActivityLogger;
import app.utils.connman.ManagedConnection;

/**
 * Wrapper around a JDBC connection.
 *
 */
public abstract class SqlConnection implements ManagedConnection {

	/**
	 * Connection info.
	 */
	private final t3.veltavio.connection.SqlConnection config;

	/**
	 * The JDBC connection.
	 */
	private final Connection connection;

	/**
	 * List of things to be done on close.
	 */
	private final List<ActivityLogger> closeActions = new ArrayList<>();

	/**
	 * Database metadata.
	 */
	final DatabaseMetaData metaData;

	/**
	 * Converts JDBC values into Java values.
	 */
	private final ConnectionContext valueConverter;

	/**
	 * Creates new statement.
	 */
	private final Supplier statementBuilderSupplier;

	/**
	 * Creates a new instance of this class.
	 * @param config must be provided - connection info
	 * @param connection must be provided - JDBC connection
	 * @param statementBuilder must be provided
	 * @param valueConverter must be provided - converts JDBC values to Java values
	 */
	protected SqlConnection(
			t3.veltavio.connection.SqlConnection config,
			Connection connection,
			Supplier statementBuilder,
			ConnectionContext valueConverter) {

		// check inputs
		this.config = Objects.requireNonNull(config, "SQL Connection Info");
		// Null arguments fail here with a NullPointerException carrying the given message.
		this.statementBuilderSupplier = Objects.requireNonNull(statementBuilder, "SQL statement builder supplier");
		this.connection = Objects.requireNonNull(connection, "JDBC Connection");
		this.valueConverter = Objects.requireNonNull(valueConverter, "SQL JDBC converter");

		// get database metadata
		DatabaseMetaData metaData;
		// A metadata failure is only logged and the connection is still built. Every
		// metadata-backed method must then cope with a null metaData.
		try {
			metaData = connection.getMetaData();
			Logger.info("Connected to {0} {1}  (v{2}.{3})", metaData.getDatabaseProductName(),
					metaData.getDatabaseProductVersion(), metaData.getDatabaseMajorVersion(),
					metaData.getDatabaseMinorVersion());
		} catch (SQLException sqle) {
			Logger.error(sqle, "Failed to get database metadata from connection");
			metaData = null;
		}
		// With null metadata, getTableTypes, getCatalogs, getSchemas and the no-argument getTables
		// return empty collections.
		this.metaData = metaData;
	}

	public t3.veltavio.connection.SqlConnection getConfig() {
		return config;
	}

	public Connection getConnection() {
		return connection;
	}

	public ConnectionContext getValueConverter() {
		return valueConverter;
	}

	public final AbstractSqlDialect createStatementBuilder() {
		return (AbstractSqlDialect) statementBuilderSupplier.get();
	}

	/**
	 * Gets the various types of tables found in the database.
	 *
	 * @return a set of table types
	 */
	public Set getTableTypes() {
		if (metaData == null) {
			return Collections.emptySet();
		}
		// A set, so a type the driver reports twice appears once.
		Set typeSet = new HashSet<>();
		try (ResultSet typeRs = metaData.getTableTypes()) {
			while (typeRs.next()) {
				typeSet.add(typeRs.getString("TABLE_TYPE"));
			}
		} catch (SQLException sqle) {
			Logger.error(sqle, "Unable to get table types");
			// SQL failures are logged and rethrown unchecked, with the driver's message in the
			// text.
			throw new DatabaseException("Unable to get table types: " + sqle.getMessage(), sqle);
		}
		return typeSet;
	}

	/**
	 * Gets the catalogs in the database.
	 *
	 * @return a list of catalog names
	 */
	public List<Catalog> getCatalogs() {
		if (metaData == null) {
			return Collections.emptyList();
		}
		try (ResultSet catRs = metaData.getCatalogs()) {
			// Only the first column of each catalog row is used as the catalog name.
			return readRows(catRs).stream()
					.map(x -> new Catalog(this, x.get(0)))
					.collect(Collectors.toList());
		} catch (SQLException sqle) {
			Logger.error(sqle, "Unable to get catalogs");
			throw new DatabaseException("Unable to get catalogs: " + sqle.getMessage(), sqle);
		}
	}

	/**
	 * Gets the schemas in the database.
	 *
	 * @return a list of schema names
	 */
	public List<Schema> getSchemas() {
		if (metaData == null) {
			return Collections.emptyList();
		}
		try (ResultSet catRs = metaData.getSchemas()) {
			// Only the first column of each schema row is used as the schema name.
			return readRows(catRs).stream()
					.map(x -> new Schema(this, x.get(0)))
					.collect(Collectors.toList());
		} catch (SQLException sqle) {
			Logger.error(sqle, "Unable to get schemas");
			throw new DatabaseException("Unable to get schemas: " + sqle.getMessage(), sqle);
		}
	}

	/**
	 * Reads all rows returned by a query.
	 *
	 * @param rs must be provided
	 * @return a list of rows, which are each a list of column values
	 * @throws SQLException
	 */
	private static List<List<String>> readRows(ResultSet rs) throws SQLException {
		// Every column is read as a string with 1-based JDBC indexes. An empty result set gives an
		// empty list.
		ResultSetMetaData md = rs.getMetaData();
		int cols = md.getColumnCount();
		List<List<String>> result = new ArrayList<>();
		while (rs.next()) {
			List<String> row = new ArrayList<>();
			for (int i = 1; i <= cols; i++) {
				row.add(rs.getString(i));
			}
			result.add(row);
		}
		return result;
	}

	/**
	 * @return the JDBC metadata available to us
	 */
	public DatabaseMetaData getMetaData() {
		return metaData;
	}

	/**
	 * @return a list of all tables found in this connection, regardless of
	 * catalog, schema, or type
	 */
	public List<TableDescription> getTables() {
		if (metaData == null) {
			return Collections.emptyList();
		}
		try {
			// A timeout of -1 disables the time check, so the wrap only satisfies the checked
			// signature.
			return getTables(-1);
		} catch (TimeoutException te) {
			throw new RuntimeException(te);
		}
	}

	/**
	 * @param catalog the catalog in which to find tables (or null to ignore catalog)
	 * @param schema the schema in which to find tables (or null to ignore schema)
	 * @param namePattern table name wildcard
	 * @param tableTypes table types to return
	 * @return a list of tables in this connection, filtered as specified
	 */
	public List<TableDescription> getTables(String catalog, String schema, String namePattern, String[] tableTypes) {
		try {
			// A timeout of -1 disables the time check, so no TimeoutException is expected here.
			return getTables(catalog, schema, namePattern, tableTypes, -1L);
		} catch (TimeoutException te) {
			throw new RuntimeException(te);
		}
	}

	/**
	 * @param timeout - to prevent retrieval from taking too long
	 * @return a list of all tables found in this connection, regardless of
	 * catalog, schema, or type
	 * @throws TimeoutException if we took too long to retrieve the list of tables
	 */
	public List<TableDescription> getTables(long timeout) throws TimeoutException {
		return getTables(null, null, null, timeout);
	}

	/**
	 * @param catalog the catalog in which to find tables (or null to ignore catalog)
	 * @param schema the schema in which to find tables (or null to ignore schema)
	 * @param tableTypes table types to return
	 * @param timeout  - to prevent retrieval from taking too long
	 * @return a list of tables in this connection, filtered as specified
	 * @throws TimeoutException if we took too long to retrieve the list of tables
	 */
	public List<TableDescription> getTables(String catalog, String schema, String[] tableTypes,
			long timeout) throws TimeoutException {

		// "%" matches every table name.
		return getTables(catalog, schema, "%", tableTypes, timeout);
	}

	/**
	 * @param catalog the catalog in which to find tables (or null to ignore catalog)
	 * @param schema the schema in which to find tables (or null to ignore
	 * schema)
	 * @param namePattern table name wildcard
	 * @param tableTypes table types to return
	 * @param timeout  - to prevent retrieval from taking too long
	 * @return a list of tables in this connection, filtered as specified
	 * @throws TimeoutException if we took too long to retrieve the list of tables
	 */
	public List<TableDescription> getTables(String catalog, String schema, String namePattern,
			String[] tableTypes, long timeout) throws TimeoutException {

		try {
			try (ResultSet tableRs = metaData.getTables(catalog, schema, namePattern, tableTypes)) {

				// read list of tables
				List result = new ArrayList<>();
				// The clock starts after the driver returns the result set, so only row reading
				// counts against the timeout.
				long start = System.currentTimeMillis();
				while (tableRs.next()) {
					// A negative timeout means no limit. With timeout 500, reaching the next row
					// after 600 ms throws, and rows already read are discarded.
					if (timeout >= 0) {
						long time = System.currentTimeMillis() - start;
						if (time > timeout) {
							throw new TimeoutException();
						}
					}
					// TableDescription reads the current row, so it must be built after next() and
					// before the next call.
					result.add(new TableDescription(this, tableRs));
				}
				return result;
			}
		} catch (SQLException sqle) {
			Logger.error(sqle, "Unable to get tables");
			throw new DatabaseException("Unable to get tables: " + sqle.getMessage(), sqle);
		}
	}

	/**
	 * Turns on / off autocommit.
	 *
	 * @param autoCommit on/off flag
	 */
	public void setAutoCommit(boolean autoCommit) {
		try {
			connection.setAutoCommit(autoCommit);
		} catch (SQLException sqlex) {
			throw new DatabaseException("Set autocommit", String.valueOf(autoCommit), sqlex);
		}
	}

	/**
	 * Rollback the current transaction.
	 */
	public void rollback() {
		try {
			connection.rollback();
		} catch (SQLException sqlex) {
			throw new DatabaseException("Rollback", "", sqlex);
		}
	}

	/**
	 * Commit the current transaction.
	 */
	public void commit() {
		try {
			connection.commit();
		} catch (SQLException sqlex) {
			throw new DatabaseException("Commit", "", sqlex);
		}
	}

	/**
	 * Sets the schema for the current connection.
	 *
	 * @param name of schema to use
	 */
	public void setSchema(String name) {
		try {
			connection.setSchema(name);
		} catch (SQLException sqlex) {
			throw new DatabaseException("SetDatabase", "", sqlex);
		}
	}

	/**
	 * @return a list of schemas available on this database
	 */
	public abstract List getSchemaNames();

	/**
	 * Executes the given SQL statement without binding parameters.
	 *
	 * @param stmt must be provided
	 * @throws DatabaseException on error
	 */
	public void execute(SqlStatement stmt) {
		// Runs with an empty parameter list.
		execute(stmt, Lists.newArrayList());
	}

	/**
	 * Executes the given SQL statement.
	 *
	 * @param stmt must be provided
	 * @param params optional binding parameters for statement
	 * @throws DatabaseException on error
	 */
	public void execute(SqlStatement stmt, List params) {
		// The statement is bound and then run as an update. The returned byte count is dropped.
		executeUpdate(stmt.bind(params));
	}

	/**
	 * Runs a query with parameters for the statement.
	 *
	 * @param stmt must be provided
	 * @param params optional binding parameters for statement
	 * @return the query result
	 * @throws DatabaseException on error
	 */
	public ResultCursor query(SqlStatement stmt, List params) throws DatabaseException {
		return query(stmt.bind(params));
	}

	/**
	 * Runs a query with the given SQL.
	 *
	 * @param sql must be provided
	 * @return the query result
	 * @throws DatabaseException on error
	 */
	public ResultCursor query(String sql) throws DatabaseException {
		return executeQuery(sql);
	}

	/**
	 * Executes the given script.
	 *
	 * @param cmd must be provided
	 * @return the length of the executed statement, in bytes
	 * @throws DatabaseException on error
	 */
	public final int executeUpdate(SqlScript cmd) {
		return executeUpdate(cmd.toSqlString());
	}

	/**
	 * Executes the given SQL statement.
	 *
	 * @param sql must be provided
	 * @return the length of the executed statement, in bytes
	 * @throws DatabaseException on error
	 */
	public final int executeUpdate(String sql) {
		try {
			try (Statement stmt = connection.createStatement()) {

				// strip the trailing terminator
				String statement = stripTerminator(sql);
				stmt.execute(statement);
				// Returns the byte length of the stripped statement in the platform charset, not a
				// row count. "SELECT 1;" counts 8 bytes in a single-byte charset.
				return statement.getBytes().length;
			}
		} catch (SQLException sqlex) {
			throw new DatabaseException("SQL statement", sql, sqlex);
		}
	}

	/**
	 * Executes the given statements in a batch.
	 *
	 * @param commands must be provided
	 * @return the total length of the executed statements, in bytes
	 * @throws DatabaseException on error
	 */
	public final int executeBatch(List commands) {
		try {
			try (Statement stmt = connection.createStatement()) {
				int totalBytes = 0;
				// Every element must be a SqlScript, or the loop fails with a ClassCastException.
				for (SqlScript cmd : (List<SqlScript>) commands) {
					String sql = stripTerminator(cmd.toSqlString());
					stmt.addBatch(sql);
					// Bytes are counted as statements are queued. If the batch fails, no count is
					// returned.
					totalBytes += sql.getBytes().length;
				}
				stmt.executeBatch();
				return totalBytes;
			}
		} catch (SQLException sqlex) {
			// The message reports only the statement count, not the SQL text.
			throw new DatabaseException("SQL statement batch", "("
					+ commands.size() + " statements)", sqlex);
		}
	}

	/**
	 * Strips the statement terminator from the end of SQL statements being
	 * executed internally.
	 *
	 * @param sql the statement to process
	 * @return the same statement with the terminator removed
	 */
	private String stripTerminator(String sql) {
		// The string is trimmed first, then one trailing ";" is removed, so "a;;" becomes "a;".
		sql = sql.trim();
		return StringUtils.removeEnd(sql, ";");
	}

	/**
	 * Executes the given script and returns the result.
	 *
	 * @param cmd must be provided
	 * @return the query result
	 * @throws DatabaseException on error
	 */
	private ResultCursor query(SqlScript cmd) throws DatabaseException {
		return executeQuery(cmd.toSqlString());
	}

	/**
	 * Executes the given query SQL and returns the result.
	 *
	 * @param sql must be provided
	 * @return the query result
	 * @throws DatabaseException on error
	 */
	public ResultCursor executeQuery(String sql) {
		Statement stmt = null;
		try {
			stmt = connection.createStatement();

			// strip the trailing terminator
			ResultCursor result = new ResultCursor(this, stmt,
					stmt.executeQuery(stripTerminator(sql)));
			// From here the statement belongs to the cursor. Clearing the reference keeps the
			// catch block from closing it.
			stmt = null;
			return result;
		} catch (Exception ex) {

			// A failure to close is only logged, so the query error is what gets thrown.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sqlex) {
					Logger.warn(sqlex);
				}
			}
			throw new DatabaseException("SQL query", sql, ex);
		}
	}

	/**
	 * Adds an action to be performed on connection close.
	 *
	 * @param activity to be completed on shutdown
	 * @return this object, for method chaining
	 */
	public SqlConnection addCloseAction(ActivityLogger activity) {
		// Actions run in the order they were added.
		closeActions.add(activity);
		return this;
	}

	@Override
	public final void close() throws Exception {
		// The JDBC connection is closed before the close actions run. If it throws, or an action
		// throws, the later actions do not run.
		connection.close();
		for (ActivityLogger la : closeActions) {
			la.run();
		}
	}

	@Override
	public boolean isClosed() {
		try {
			return connection.isClosed();
		} catch (SQLException sqlex) {
			Logger.warn(sqlex);
			// If the state cannot be read, the connection is reported as closed.
			return true;
		}
	}

	/*
	 * Turns array of fields into a row.
	 *
	 * @param fields to be added to the record
	 * @return the row built
	 */
	private Row buildRecord(Value[] fields) {
		List rs = Arrays.stream(fields)
				.map(x -> x.getColumn().getName())
				.collect(Collectors.toList());
		Row row = new Row(rs);
		for (Value field : fields) {
			row.setValue(field.getColumn().getName(), field);
		}
		return row;
	}

	@Override
	public String toString() {
		// The text shows the connection name and the JDBC connection's own toString.
		return String.format("SqlConnection %s/%s", config.getName(), connection);
	}

}
