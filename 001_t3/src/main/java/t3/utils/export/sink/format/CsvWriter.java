/*
 * Turns each RootDocument into one CSV row whose columns follow options.fields, using Commons CSV
 * with the delimiter, quote, line ending and header taken from CsvOptions. open must run before
 * write, since it builds the printer, and close closes that printer. Fields holding objects,
 * arrays, documents or code with scope are written as text and remembered, and getWarnings reports
 * them after the export.
 */
package t3.utils.export.sink.format;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.pmw.tinylog.Logger;

import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.bson2.DocumentFactory;
import t3.utils.export.formatoptions.CsvOptions;

public final class CsvWriter implements RecordWriter
{
	private final CsvOptions options;
	/**
	 * Insertion-ordered, so the warning lists each field name once, in the order first met.
	 */
	private final Set<String> embeddedJsonFields = new LinkedHashSet<>();
	private final DocumentFactory valueFormatter = new DocumentFactory();
	private CSVPrinter printer = null;

	public CsvWriter(CsvOptions options)
	{
		this.options = options;
	}

	@Override
	public void open(Appendable out) throws IOException
	{
		CSVFormat fmt = createCsvFormat();
		try
		{
			// Commons CSV prints the header row when the printer is created, which is why a
			// failure here is reported as a header error.
			this.printer = new CSVPrinter(out, fmt);
		}
		catch (IOException e)
		{
			throw new IOException("Couldn't write CSV header", e);
		}
	}

	@Override
	public void write(RootDocument rec) throws IOException
	{
		Object[] values = new Object[this.options.fields.size()];
		for (int i = 0; i < this.options.fields.size(); i++)
		{
			String field_name = this.options.fields.get(i);
			DocumentField val = rec.getField(field_name);
			// A field absent from the document gives an empty cell, whatever nullAsEmpty says.
			if (val == null)
			{
				values[i] = null;
				continue;
			}

			if (val.getValue() == null)
			{
				if (this.options.nullAsEmpty)
					values[i] = null;
				else
					values[i] = "null";
			}
			else
			{
				// With escaping off, strings and symbols go out through toText; every other value
				// goes through toValue.
				if (!this.options.escapeControlChars && (val.getFieldType() == FieldType.STRING || val.getFieldType() == FieldType.SYMBOL))
					values[i] = this.valueFormatter.toText(val);
				else
					values[i] = this.valueFormatter.toValue(val);
			}
			if (val.getFieldType() == FieldType.OBJECT || val.getFieldType() == FieldType.ARRAY || val.getFieldType() == FieldType.DOCUMENT || val.getFieldType() == FieldType.CODE_WITH_SCOPE)
			{
				this.embeddedJsonFields.add(field_name);
			}
		}
		this.printer.printRecord(values);

	}

	private String[] getHeaderNames()
	{
		String[] ret = new String[this.options.fields.size()];
		this.options.fields.toArray(ret);
		return ret;
	}

	private CSVFormat createCsvFormat()
	{
		CSVFormat fmt = CSVFormat.EXCEL;

		try
		{

			fmt = fmt.withRecordSeparator(this.options.unixLineEndings ? "\n" : "\r\n");
			fmt = fmt.withDelimiter(this.options.delimiter);
			fmt = fmt.withQuote(this.options.quoteChar);
			if (this.options.addHeaders)
				fmt = fmt.withHeader(getHeaderNames());
		}
		catch (Exception e)
		{
			// A rejected setting is logged, and the format built up to that point is returned.
			Logger.error(e);
		}

		return fmt;
	}

	@Override
	public void close() throws IOException
	{
		if (this.printer != null)
		{
			this.printer.close();
		}

	}

	@Override
	public String getWarnings()
	{
		if (!this.embeddedJsonFields.isEmpty())
			return "The CSV output contains JSON text because the following fields\n" +
					"were found to contain embedded documents:\n\n" + String.join(", ", this.embeddedJsonFields);
		return null;
	}

	@Override
	public String getDisplayString()
	{
		return "CSV writer";
	}

}
