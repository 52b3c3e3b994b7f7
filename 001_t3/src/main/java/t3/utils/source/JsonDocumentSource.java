package t3.utils.source;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.document.RootDocument;
import t3.utils.export.ContentSource;
import t3.utils.json.DocumentParseException;
import t3.utils.json.mongo.ExtendedJsonParser;
import t3.utils.jsonio.ExportException;

/**
 * Dataset task that reads JSON documents from a content source
 */
public class JsonDocumentSource implements DatasetTask {
	/**
	 * Chunks start at 64K chars and double on each retry, but never grow past 32M chars (see the
	 * growth step in parseNext).
	 */
	private static final int DEFAULT_BUFFER_SIZE = 64*1024;
	private static final int MAX_BUFFER_SIZE = 32*1024*1024;
	
	private int bufferSize = DEFAULT_BUFFER_SIZE;
	private char[] charBuffer;
	private final ContentSource source;
	private BufferedReader reader = null;
	private final ExtendedJsonParser parser = new ExtendedJsonParser();
	
	private long consumedChars = 0;
	private String buffer;
	private int bufferPos = 0;
	/**
	 * -1 means the last parse attempt did not fail; otherwise it holds the offset of that failure
	 * within the buffer.
	 */
	private int lastErrorPos = -1;

	// number of characters processed so far, reported as read progress
	volatile long position = 0;
	
	public JsonDocumentSource(ContentSource source) {
		this.source = source;
	}
	
	@Override
	public TaskHandle createReader() {
		return new JsonDocumentCursor(this);
	}
	
	@Override
	public long estimateSize() {
		return source.getLength();
	}
	
	/**
	 * Returns (document, success). At end of input it returns (null, false); a parse error that a
	 * larger buffer cannot resolve is rethrown as ExportException.
	 */
	@SuppressWarnings("unchecked")
	final Pair parseNext() {
		try {
			if (buffer == null) {
				buffer = readChunk(bufferSize);
			}

			RootDocument doc = null;
			boolean success = false;
			DocumentParseException lastError = null;

			while (bufferPos < buffer.length()) {
				// parse a new document from the current buffer content.
				// Try again with a (bigger) buffer if we failed to do so.
				doc = new RootDocument();
				int newPos = -1;

				try {
					// get parse result and the next position to read from
					Pair r = parser.parseDocumentAt(buffer, bufferPos, true);
					newPos = (Integer)r.getFirst();
					doc = (RootDocument)r.getSecond();
					success = (doc != null);

					position = buffer.length() + consumedChars;

					// a successful parse clears the error state
					lastErrorPos = -1;
					lastError = null;
					
				} catch (DocumentParseException e) {
					// If parsing fails twice at the same offset, a larger
					// buffer didn't help: it's a real syntax error.
					if (e.getOffset() == lastErrorPos) {
						throw e;
					}
					
					// let's try one more time with a larger buffer
					Logger.debug("let's try parsing one more time with a larger buffer");
					newPos = -1;
					lastErrorPos = e.getOffset();
					lastError = e;
				}

				if (newPos != -1) {
					// fetch the next chunk once the whole buffer has been
					// consumed
					if (newPos >= buffer.length()) {
						// consumedChars counts the characters before the start of 'buffer', so
						// consumedChars plus a buffer offset gives an absolute input position.
						consumedChars += buffer.length();
						buffer = readChunk(bufferSize);
					} else {
						// just reduce the string we're parsing.
						consumedChars += newPos;
						buffer = buffer.substring(newPos);
					}
					bufferPos = 0;

					position = consumedChars;

					// the parser advanced, so stop here
					break;
				}

				doc = null;

				// make sure our chunks don't get too big - otherwise, a
				// seriously broken dataset may consume too much memory.
				if (buffer.length() > bufferSize/2) {
					bufferSize = Math.min(bufferSize*2, MAX_BUFFER_SIZE);
				}

				// read 'bufferSize' chars from the file, assuming our buffer
				// had been completely consumed without a new proper document
				// coming in view, yet.
				String newChanges = readChunk(bufferSize);
				// An empty chunk means end of input; doc stays null.
				if (Strings.isNullOrEmpty(newChanges)) {
					break;
				}
				
				buffer += newChanges;
			}

			// Input ran out while the latest attempt was still failing, so report that error.
			if (!success && lastError != null) {
				throw lastError;
			}
			
			return new Pair(doc, success);
			
		} catch (DocumentParseException e) {
			// Show 10 chars before and 30 after the failing offset, clamped to the buffer bounds.
			String msg = "JSON parse error at position " + (consumedChars+e.getOffset()) + ":\n" +
					e.getMessage() + ":\n\n" +
					buffer.substring(
							Math.max(0, e.getOffset()-10),
							Math.min(buffer.length(), e.getOffset()+30)
					) +
					"\n\nOnly complete JSON documents can be parsed.\n" +
					"Did you maybe copy individual fields rather than only documents?";

			throw new ExportException(msg, e);
		}
	}
	
	@Override
	public void close() {
		if (reader != null) {
			try {
				reader.close();
			} catch (Exception e) {
				throw new ExportException("Couldn't properly close input stream", e);
			}
		}
	}
	
	private String readChunk(final int size) throws ExportException {
		try {
			if (reader == null) {
				// Created lazily on the first read, using the size of that first request.
				reader = new BufferedReader(source.openReader(), size);
			}
			// The array is reused and only reallocated when a larger chunk is requested.
			if (charBuffer == null || charBuffer.length<size) {
				charBuffer = new char[size];
			}
			
			int chars = reader.read(charBuffer, 0, size);
			
			// read() returns -1 at end of stream, which maps to the empty string.
			if (chars<=0) {
				return "";
			} else {
				return new String(charBuffer, 0, chars);
			}
		} catch (IOException e) {
			throw new ExportException("Could not read from '" + source +
					"'\n" + e.getMessage());
		}
	}
	
	@Override
	public String getDisplayString() {
		return "JSON";
	}
}
