package t3.utils.export.sink.format;

import java.io.IOException;

import app.utils.document.RootDocument;

/**
 * A formatter takes {@link RootDocument} objects and serializes them into a file of some format.
 */
public interface RecordWriter
{
	/**
	 * This method is called by the {@link t3.utils.export.sink.FormattedSink FormattedSink} when the export
	 * begins. The formatter should e.g. write CSV header rows and similar.
	 */
	void open(Appendable out) throws IOException;

	/**
	 * Called once after the last write; implementations must flush any trailing output here.
	 */
	void close() throws IOException;

	/**
	 * Serializes a document to the output.
	 *
	 * @exception IOException if there was a problem writing to the underlying stream.
	 */
	void write(RootDocument rec) throws IOException;

	/**
	 * After exporting, this function is called to retrieve any warnings that were encountered during the process.
	 * If no warnings were present, then null should be returned.
	 */
	default String getWarnings()
	{
		// The export does not treat a null return as a failure.
		return null;
	}

	/**
	 * Short display name of this formatter, used in error messages.
	 */
	String getDisplayString();
}
