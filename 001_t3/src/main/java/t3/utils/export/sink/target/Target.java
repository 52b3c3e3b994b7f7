package t3.utils.export.sink.target;

import java.io.Closeable;
import java.io.IOException;

/**
 * A target that receives text from the {@code FormattedSink}.
 */
public interface Target extends Closeable, Appendable
{
	/**
	 * This function is called once by the {@link t3.utils.export.sink.FormattedSink FormattedSink} when the
	 * export task starts to open this target.
	 *
	 * @throws IOException
	 * 		if the stream could not be opened
	 */
	void open() throws IOException;

	/**
	 * Gets a string that describes this target in a way that is suitable for displaying to the user.
	 */
	String getDisplayString();
}
