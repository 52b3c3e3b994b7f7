/*
 * Buffers the exported text in a StringWriter that open creates afresh, which drops any earlier
 * content. close does nothing, so getValue returns the collected text both before and after close.
 */
package t3.utils.export.sink.target;

import java.io.StringWriter;

public class StringTarget implements Target
{

	private StringWriter buffer;

	@Override
	public void open()
	{
		this.buffer = new StringWriter();
	}

	public String getValue()
	{
		return this.buffer.toString();
	}

	@Override
	public void close()
	{
	}

	@Override
	public String getDisplayString()
	{
		return "to string";
	}

	@Override
	public Appendable append(CharSequence csq)
	{
		return this.buffer.append(csq);
	}

	@Override
	public Appendable append(CharSequence csq, int start, int end)
	{
		return this.buffer.append(csq, start, end);
	}

	@Override
	public Appendable append(char c)
	{
		return this.buffer.append(c);
	}
}
