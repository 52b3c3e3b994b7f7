/*
 * Connects a RecordWriter to a Target. start opens the target and then hands it to the writer as
 * its Appendable. write passes only each document's RootDocument to the writer, and close shuts
 * the writer before the target. Every failure is rethrown as an ExportException naming the writer
 * and the target.
 */
package t3.utils.export.sink;

import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.bson.Document;

import app.utils.document.RootDocument;
import t3.utils.jsonio.ExportException;
import t3.utils.export.sink.format.RecordWriter;
import t3.utils.export.sink.target.Target;

/**
 * A document sink which dumps everything into a {@link RecordWriter}.
 */
public final class FormattedSink implements DocumentSink
{
	private final RecordWriter formatter;
	private final Target target;

	public FormattedSink(RecordWriter formatter, Target target)
	{
		this.formatter = formatter;
		this.target = target;
	}

	@Override
	public void start()
	{
		try
		{
			this.target.open();
		}
		catch (Throwable ex)
		{
			throw new ExportException("Couldn't open " + this.target.getDisplayString(), ex);
		}

		try
		{
			this.formatter.open(this.target);
		}
		catch (Throwable ex)
		{
			// The target is already open here, so it is closed before rethrowing to keep the
			// stream from staying open.
			IOUtils.closeQuietly(this.target);
			throw new ExportException("Couldn't open " + this.formatter.getDisplayString() + " for " + this.target.getDisplayString(), ex);
		}
	}

	@Override
	public void close()
	{
		try
		{
			// The writer closes first so it can push its trailing output into the still-open
			// target; if it throws, the target is not closed.
			this.formatter.close();
		}
		catch (IOException ex)
		{
			throw new ExportException("Couldn't properly close " + this.formatter.getDisplayString() + " for " + this.target.getDisplayString(), ex);
		}
		try
		{

			this.target.close();
		}
		catch (IOException ex)
		{
			throw new ExportException("Couldn't properly close " + this.target.getDisplayString(), ex);
		}
	}

	@Override
	public void write(RootDocument rec, Document bson, SkipListener isSkipped) throws ExportException
	{
		try
		{
			this.formatter.write(rec);
		}
		catch (IOException ex)
		{
			throw new ExportException("Couldn't write to " + this.formatter.getDisplayString() + " for " + this.target.getDisplayString(), ex);
		}
	}

	@Override
	public String getTargetName()
	{
		return this.formatter.getWarnings();
	}

}
