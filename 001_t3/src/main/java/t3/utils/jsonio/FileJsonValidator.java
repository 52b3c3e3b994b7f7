/*
 * Feeds a JsonValidator from a file, reading it in UTF-8 decoded chunks of up to 64 KiB. The
 * constructor opens the file at once, and closeSource must be called to release it.
 */
package t3.utils.jsonio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

						/// FileJsonValidator ///
public class FileJsonValidator extends JsonValidator {
	private String filePath;
	private InputStream stream = null;
	private byte[] buffer = new byte[65536];
	
	public FileJsonValidator(String filePath) throws FileNotFoundException {
		this.filePath = filePath;
		open();
	}
	
	private void open() throws FileNotFoundException {
		File file = new File(filePath);
		// size is the file length in bytes, and JsonValidationTask exposes it alongside position
		// as offsets.
		size = file.length();
		position = 0;
		stream = new FileInputStream(file);
	}

	@Override
	protected String nextChunk() {
		try {
			int bytes = stream.read(buffer);
			// End of file and a read error both yield an empty chunk, which validate treats as the
			// end of input.
			if (bytes <= 0) {
				return "";
			}
			return new String(buffer, 0, bytes, StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	@Override
	public boolean closeSource() {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

}
