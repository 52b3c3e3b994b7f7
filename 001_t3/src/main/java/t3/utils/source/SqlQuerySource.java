/*
 * Runs one SQL query against a schema and table and exposes its rows as documents. Construction
 * takes either a direct connection or a lazy provider, exactly one of the two. open() validates
 * field names, resolves the connection, builds and runs a select statement, and stores the
 * resulting DocumentCursor in result, which every SqlQueryCursor from createReader reads through.
 * estimateSize and the readers need open() to have run first; close() releases the cursor and, for
 * provider-backed sources, cancels the provider.
 */
package t3.utils.source;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;

import app.veltavio.DocumentCursor;
import app.veltavio.ReadOptions;
import app.veltavio.SchemaUtils;
import app.veltavio.SqlStatement;
import t3.veltavio.jdbc.SqlConnection;
import t3.veltavio.settings.ExtendedFieldInfo;
import t3.veltavio.settings.FieldInfo;
import app.utils.connman.ConnectionException;
import app.utils.connman.LazyConnection;
import app.utils.document.DocumentBuilder;
import app.utils.document.InvalidFieldNameException;
import t3.utils.jsonio.ExportException;

/**
 * Exports an SQL query into a reader for the generated documents
 */
public class SqlQuerySource implements DatasetTask {
	/**
	 * When non-null, open() obtains the connection from it, and close() cancels it afterwards.
	 */
	private final LazyConnection connectionProvider;
	/**
	 * Set directly, or filled from connectionProvider in open().
	 */
	private SqlConnection connection;
	private final String schema;
	private final String table;
	private final String query;
	/**
	 * Used three ways: labels become the selected column names, field names are validated in
	 * prepareIndexes, and the list itself is handed to DocumentCursor.
	 */
	private final List<ExtendedFieldInfo> conditions;
	private final ReadOptions dataStore;
	/**
	 * Passed unchanged to selectStatement; the constructors without this argument pass -1.
	 */
	private final int fetchSize;
	/**
	 * Stays null until open() runs the query; cursors and estimateSize depend on it.
	 */
	DocumentCursor result;
	
	/**
	 * Direct connection with a fetch size of -1.
	 */
	public SqlQuerySource(SqlConnection sqlConnection,
			String schema, String table, String query,
			List arrayFields, ReadOptions dataStore) {
		this(null, sqlConnection, schema, table, query, arrayFields, dataStore, -1);
	}
	
	public SqlQuerySource(SqlConnection sqlConnection,
			String schema, String table, String query,
			List arrayFields, ReadOptions dataStore,
			int fetchSize) {
		this(null, sqlConnection, schema, table, query, arrayFields, dataStore, fetchSize);
	}
	
	public SqlQuerySource(LazyConnection sqlConnectionProvider,
			String schema, String table, String query,
			List arrayFields, ReadOptions dataStore) {
		this(sqlConnectionProvider, null, schema, table, query, arrayFields, dataStore, -1);
	}
	
	public SqlQuerySource(LazyConnection sqlConnectionProvider,
			String schema, String table, String query,
			List arrayFields, ReadOptions dataStore,
			int fetchSize) {
		this(sqlConnectionProvider, null, schema, table, query, arrayFields, dataStore, fetchSize);
	}
	
	private SqlQuerySource(LazyConnection sqlConnectionProvider,
			SqlConnection sqlConnection, String schema, String table, String query,
			List arrayFields, ReadOptions dataStore, int fetchSize) {
		
		// The XOR of the two non-null tests fails with IllegalArgumentException when both or
		// neither are given.
		Validate.isTrue(sqlConnectionProvider!=null ^ sqlConnection!=null,
			"Exactly one of the parameters 'sqlConnectionProvider' and 'sqlConnection'" +
			" must be non-null (the other must be null)");
		
		this.connectionProvider = sqlConnectionProvider;
		this.connection = sqlConnection;
		this.schema = schema;
		this.table = table;
		this.query = query;
		this.conditions = arrayFields;
		this.dataStore = dataStore;
		this.fetchSize = fetchSize;
	}

	@Override
	public void open(Consumer messageConsumer) {
		// Field-name validation comes first, so a failure there stops open() before a connection
		// is fetched from the provider.
		prepareIndexes();
		
		if (connectionProvider != null) {
			try {
				// Interruption and connection failures are both rethrown wrapped in
				// ExportException.
				this.connection = connectionProvider.getValue();
			} catch (InterruptedException e) {
				throw new ExportException(e);
			} catch (ConnectionException connectionException) {
				throw new ExportException(connectionException);
			}
		}
		
		var statementBuilder = connection.createStatementBuilder();
		
		statementBuilder.setCatalogAndSchema(schema, table);
		// Labels, not field names, form the column list of the select statement.
		List columnNames = (List)conditions.stream()
				.map(ExtendedFieldInfo::getLabel)
				.collect(Collectors.toList());
		
		messageConsumer.accept("Performing SQL query...");
		// The local query shadows the field; this.query supplies the SQL text, with an empty list
		// as the second argument and the column labels and fetch size from the fields.
		SqlStatement query = statementBuilder.selectStatement(this.query,
				Collections.emptyList(), columnNames, fetchSize);
		
		// Publishes the cursor that the readers and estimateSize depend on, built from the
		// connection's value converter, the query's result, the read options and the field list.
		result = new DocumentCursor(connection.getValueConverter(),
				connection.query(query, Collections.emptyList()),
				dataStore, conditions);
	}
	
	@SuppressWarnings("unchecked")
	private void prepareIndexes() throws InvalidFieldNameException {
		List fieldsList = (List)conditions.stream()
				.map(FieldInfo::getFieldName)
				.collect(Collectors.toList());
		
		new DocumentBuilder(dataStore).validate(fieldsList);
	}
	
	@Override
	public void close() throws Exception {
		// result is still null if open() never ran or failed before the query completed.
		if (result!=null) {
			result.close();
		}
		
		// Only a provider-backed source that has obtained a connection cancels the provider; a
		// directly supplied connection is left as it is.
		if (connectionProvider != null && connection != null) {
			connectionProvider.cancel();
		}
	}
	
	@Override
	public long estimateSize() {
		// Only valid after open() has run the query.
		if (result == null) {
			throw new IllegalStateException("Query has not been made yet");
		}
		
		return result.getEstimatedSize();
	}
	
	@Override
	public String getDisplayString() {
		return String.format("%s.%s @ %s",
				SchemaUtils.joinNames(schema, table),
				query,
				getConnectionInfo().describe(true));
	}
	
	private t3.veltavio.connection.SqlConnection getConnectionInfo() {
		// Describes the connection through the provider's parent when lazy, otherwise through the
		// direct connection's config.
		if (connectionProvider != null) {
			return connectionProvider.getParent();
		} else {
			return connection.getConfig();
		}
	}
	
	@Override
	public TaskHandle createReader() {
		return new SqlQueryCursor(this);
	}
}
