/*
 * Emits an SQL script for the exported documents. On the first write it builds a table schema from
 * the selected fields, writes a comment header plus optional setup, DROP TABLE and CREATE TABLE
 * statements, and prepares an INSERT template. Each write then converts the record's fields to SQL
 * values and appends one bound INSERT. open only stores the output, and close resets the dialect
 * builder, schema and template.
 */
package t3.utils.export.sink.format;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import app.veltavio.SqlStatement;
import t3.veltavio.tosql.SqlColumn;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.SqlValueConverter;
import t3.veltavio.tosql.TableSchema;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import t3.veltavio.dialect.AbstractSqlDialect;
import t3.utils.AppLicense;
import t3.utils.TextUtils;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.formatoptions.SqlExportOptions;

public final class SqlWriter implements RecordWriter
{
	private final String tableName;
	private Appendable output;
	private final SqlExportOptions options;
	/**
	 * Null until the header has been written; writeHeader uses it as the sign that setup is done.
	 */
	private AbstractSqlDialect builder = null;
	private TableSchema table;
	private SqlStatement insertBuilder;

	public SqlWriter(String tableName, SqlExportOptions options)
	{
		this.tableName = tableName;
		this.options = options;
	}

	@Override
	public void open(Appendable out)
	{
		this.output = out;
	}

	@Override
	public void close()
	{
		this.builder = null;
		this.insertBuilder = null;
		this.table = null;
	}

	@Override
	public void write(RootDocument rec) throws IOException
	{
		List<SqlValue> values = new ArrayList<>();
		StringBuilder warnings = new StringBuilder();
		writeHeader(this.output);

		for (int i = 0; i < this.options.selectedFields.size(); i++)
		{
			// With an auto primary key, column 0 is primary_key, so selected field i maps to
			// column i+1: for fields a and b the columns are primary_key, a, b, and field a reads
			// column 1.
			SqlColumn column = this.table.getColumn(i + (this.options.useAutoPrimaryKey ? 1 : 0));

			DocumentField selectedField = this.options.selectedFields.get(i);
			DocumentField field = rec.getField(selectedField.getPath());

			SqlValue sqlValue = SqlValueConverter.convert(column.getSqlType(), field);
			// A NULL SQL value for a field that does hold a value is recorded as a truncation
			// warning; missing or null fields give no warning.
			if (sqlValue.getValue() == null)
			{
				if (field != null && field.getValue() != null)
				{
					warnings.append(" *     - Truncation to NULL while exporting field at '" + field.getPath() + "' of " +
						"MongoDB type '" + field.getFieldType() + "' to SQL column '" + column.getName() + "' of type " +
						"'" + column.getSqlType().toNativeSqlType(this.options.getSqlFormat()) + "'!\n");
				}
			}
			values.add(sqlValue);
		}

		if (warnings.length() > 0)
		{
			output.append("/* CONVERSION WARNING!\n");
			output.append(escapeComment(warnings.toString()));
			output.append("*/\n");
		}

		output.append(this.insertBuilder.bind(values).toSqlString());
	}

	private void writeHeader(Appendable out) throws IOException
	{
		if (this.builder != null)
			return;
		try
		{
			this.builder = this.options.getSqlFormat().createStatementBuilder();
			this.table = new TableSchema(this.options.tableName);
            List<String> header = new ArrayList<>();

            SqlColumn primaryKey = null;
            if (this.options.useAutoPrimaryKey)
			{
				primaryKey = this.table.addColumn("primary_key", SqlType.INT64);
				primaryKey.setAutoIncrement(true);
				primaryKey.setNullable(false);
			}

			for (DocumentField selectedField : this.options.selectedFields)
			{
				SqlColumnMapping def = this.options.getOrCreateColumnMapping(selectedField);
				String name = def.name;
				// Duplicate column names get a numeric suffix starting at 2, so three fields
				// mapping to x become x, x_2 and x_3; the check also covers the primary_key column
				// added above.
				int tries = 2;
				while (this.table.hasColumn(name))
				{
					name = def.name + "_" + tries;
					tries++;
				}
				header.add(name);

				SqlColumn col = this.table.addColumn(name, def.type);
				// Without an auto key, a field named _id becomes the non-nullable primary key.
				if (selectedField.getName().equals("_id") && !this.options.useAutoPrimaryKey)
				{
					col.setNullable(false);
					primaryKey = col;
				}
			}

			if (primaryKey != null)
			{
				this.table.setPrimaryKey(primaryKey.getName());
			}

			// Blank schema names become null. MySQL gets the schema as catalog, SQL Server and
			// Sybase get it as catalog with dbo as schema, and other dialects get it as schema.
			String schema = StringUtils.trimToNull(this.options.schemaName);
			if (this.options.sqlFormat.isMySQL())
			{
				this.builder.setCatalogAndSchema(schema, null);
			}
			else if (this.options.sqlFormat.isMSSQL() || this.options.sqlFormat.isSybase())
			{
				if (schema == null)
					this.builder.setCatalogAndSchema(null, null);
				else
					this.builder.setCatalogAndSchema(schema, "dbo");
			}
			else
				this.builder.setCatalogAndSchema(null, schema);

			this.builder.registerTable(this.table);

			out.append("/*\n");
			out.append("    This file was automatically generated by " + AppLicense.getName() + ".\n\n");
			if (!TextUtils.isBlank(this.tableName))
			{
				out.append("    " + escapeComment(this.tableName) + "\n\n");
			}

			out.append("    Warnings about type conversion issues are stored as comments above the\n");
			out.append("    corresponding INSERT statement of each document.\n");
			out.append("*/\n\n\n");

			if (this.builder.getSetupStatement().isPresent())
			{
				out.append(this.builder.getSetupStatement().get().toSqlString());
			}

			if (this.options.useDropTableStmt)
				out.append(this.builder.dropTableStatement(this.table.getName(), false, false).toSqlString());

			if (this.options.useCreateTableStmt)
				out.append(this.builder.createTableStatement(this.table.getName()).toSqlString());

			// The INSERT column list is the deduplicated header, in the same order as the values
			// that write builds.
			this.insertBuilder = this.builder.insertStatement(this.table.getName(), header);
		}
		catch (Exception ex)
		{
			// Resetting the builder means a later write will try the whole header again.
			this.close();
			throw ex;
		}
	}

	private String escapeComment(String str)
	{
		return str.replace("*/", "*\\/");
	}

	@Override
	public String getDisplayString()
	{
		return "SQL writer";
	}
}
