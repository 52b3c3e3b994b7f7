/*
 * Counts the complete JSON documents in text that a subclass supplies chunk by chunk. validate
 * parses one document at a time from the start of a buffer, drops the consumed text, and pulls
 * more chunks when the buffer runs out or a document is cut off. Parse failures are kept as an
 * error with a located message and then rethrown.
 */
package t3.utils.jsonio;

import com.google.common.base.Strings;

import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import app.utils.document.RootDocument;
import t3.utils.json.DocumentParseException;
import t3.utils.json.mongo.ExtendedJsonParser;

					/// JsonValidator ///
public abstract class JsonValidator {
	/**
	 * position counts the characters of decoded text consumed so far; size is set by the subclass.
	 */
	public long position = 0;
	public long size = 0;
	
	private final ExtendedJsonParser parser = new ExtendedJsonParser();

	protected abstract String nextChunk();
	
	private int documentCount = 0;

	public int getDocumentCount() {
		return documentCount;
	}
	
	private AtomicBoolean cancelFlag = new AtomicBoolean(false); 
	
	public boolean isCancelled() {
		return cancelFlag.get();		
	}
	
	public void setCancelFlag(AtomicBoolean cancelled) {
		cancelFlag = cancelled;
	}

	private Exception error = null;
	public Exception getError() {
		return error;
	}

	public abstract boolean closeSource();
	
	public void validate() throws DocumentParseException {
		cancelFlag.set(false);
		
		int bytes = 0;
		
		String startWith = "";
		
		long currSize = 0;
		position = 0;
		
		try {
			startWith = nextChunk();

			int lastParseOffset = -1;
			DocumentParseException lastError = null;
			while (true) {
				RootDocument nextDocument = null;
				while (bytes < startWith.length()) {
					
					if (Thread.currentThread().isInterrupted() || cancelFlag.get()) {
						cancelFlag.set(true);
						break;
					}
					nextDocument = new RootDocument();
					
					int c = -1;
					try {
						// The first element of the result is the offset where the parsed document
						// ends.
						c = (Integer)parser.parseDocumentAt(startWith, bytes, true).getFirst();
						lastParseOffset = -1;
						lastError = null;
					}
					catch (DocumentParseException dpe) {
						// A failure at the same offset as the previous failure means more input
						// did not help, so the error is thrown. Otherwise one more chunk is
						// appended and parsing is retried.
						if (dpe.getOffset() == lastParseOffset) {
							// do not go endless
							throw dpe;
						}
						// let's try parsing one more time with a larger buffer
						Logger.debug("let's try parsing one more time with a larger buffer");
						lastError = dpe;
						lastParseOffset = dpe.getOffset();
					}
					if (c != -1) {
						// For example, with a 100-character buffer, c = 40 keeps the last 60
						// characters and advances currSize by 40. A value of c = 100 consumes the
						// whole buffer and reads a fresh chunk.
						if (c >= startWith.length()) {
							currSize += startWith.length();
							startWith = nextChunk();
						}
						else {
							currSize += c;
							startWith = startWith.substring(c);
						}
						bytes = 0;
						position = currSize;
						break;
					} else {
						nextDocument = null;
					}

					String next = nextChunk();
					
					if (!Strings.isNullOrEmpty(next)) {
						startWith = startWith + next;
					}
					else {
						break;
					}
				}
				if (nextDocument == null) {
					break;
				}
				
				documentCount++;
			};
			// Input ran out while a parse failure was still pending, so the last error is
			// reported.
			if (lastError != null) {
				throw lastError;
			}
		}
		catch (DocumentParseException dpe) {

			String message = "JSON parse error at position " + (currSize + dpe.getOffset()) + ":\n" + 
					dpe.getMessage() + ":\n\n" +
					startWith.substring(Math.max(0, dpe.getOffset() - 10), Math.min(startWith.length(), dpe.getOffset() + 10)) + "\n\n" +
					"Only complete JSON documents can be parsed.\n" +
					"Did you maybe copy individual fields rather than only documents?";
			Logger.debug("JsonValidator: validate finished");
			error = new Exception(message, dpe);
			throw dpe;
		}
		catch (Exception e) {
			Logger.error(e, "Couldn't import documents:\n" + e.getMessage());
			error = e;
			Logger.debug("JsonValidator: validate finished");
			throw e;
		}
	}
	
}
