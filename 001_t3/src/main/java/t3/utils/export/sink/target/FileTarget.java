/*
 * Writes the export as UTF-8 text to a file through a buffered writer; open creates missing parent
 * directories and overwrites any existing file. The path is made absolute when the target is
 * built, so the display string names the full location. close does nothing if no writer was
 * created.
 */
package t3.utils.export.sink.target;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.pmw.tinylog.Logger;

public final class FileTarget implements Target
{

	private final Path path;
	private BufferedWriter writer = null;

	public FileTarget(Path path)
	{
		this.path = path.toAbsolutePath();
	}

	public FileTarget(String path)
	{
		this(Paths.get(path));
	}

	@Override
	public void open() throws IOException
	{
		// Create the parent directories if needed
		if (this.path.getParent() != null)
			this.path.getParent().toFile().mkdirs();

		// An existing file is overwritten
		this.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.path.toFile()), "UTF-8"));

		// Logged only after the stream exists, so the message confirms the file is open for
		// writing.
		Logger.debug("Successfully created/opened {0}", this.path);
	}

	@Override
	public void close() throws IOException
	{
		if (this.writer != null)
			this.writer.close();
	}

	@Override
	public String getDisplayString()
	{
		return "export file '" + this.path + "'";
	}

	@Override
	public Appendable append(CharSequence csq) throws IOException
	{
		return this.writer.append(csq);
	}

	@Override
	public Appendable append(CharSequence csq, int start, int end) throws IOException
	{
		return this.writer.append(csq, start, end);
	}

	@Override
	public Appendable append(char c) throws IOException
	{
		return this.writer.append(c);
	}
}
