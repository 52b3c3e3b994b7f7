/*
 * Adapts an Appendable to the TextSink used by the JSON stream writer, appending strings as given
 * and each newline as a single '\n'.
 */
package t3.utils.export.sink.format;

import java.io.IOException;

import t3.utils.export.formatoptions.TextSink;

class JsonOutput implements TextSink
{
	final Appendable out;
	final JsonWriter owner;

	JsonOutput(JsonWriter owner, Appendable out)
	{
		this.owner = owner;
		this.out = out;
	}

	@Override
	public void write(String s) throws IOException
	{
		this.out.append(s);
	}

	@Override
	public void newline() throws IOException
	{
		this.out.append('\n');
	}
}
