/*
 * Serializes each RootDocument as JSON. A converter built once from the options' JSON settings
 * turns the record into a JsonNode, which a JsonStreamWriter created in open writes to the output.
 * open must come before write and close, and close calls finish on that stream.
 */
package t3.utils.export.sink.format;

import java.io.IOException;

import app.utils.document.RootDocument;
import t3.utils.JsonNode;
import t3.utils.bson2.DocumentFactory;
import t3.utils.export.formatoptions.JsonFormatOptions;
import t3.utils.export.formatoptions.JsonStreamWriter;

public final class JsonWriter implements RecordWriter
{
	private final DocumentFactory converter;
	private final JsonFormatOptions options;
	private JsonStreamWriter stream;

	public JsonWriter(JsonFormatOptions options)
	{
		this.converter = new DocumentFactory().createConverter(options.getJsonSettings());
		this.options = options;
	}

	@Override
	public void open(Appendable out)
	{
		this.stream = new JsonStreamWriter(this.options, new JsonOutput(this, out));
	}

	@Override
	public void write(RootDocument rec) throws IOException
	{
		JsonNode node = this.converter.convert(rec);
		this.stream.write(node);
	}

	@Override
	public void close() throws IOException
	{
		this.stream.finish();
	}

	@Override
	public String getDisplayString()
	{
		return "JSON writer";
	}
}
