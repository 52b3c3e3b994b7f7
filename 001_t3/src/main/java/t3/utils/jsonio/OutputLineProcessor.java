/*
 * Processes restore-tool output line by line, parsing each line into events for an
 * OutputLineListener bound to this processor.
 */
package t3.utils.jsonio;

import t3.dump.MongodumpFlag;

import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.tools.RestoreTool;
import t3.tools.ToolOptions;
import t3.tools.ToolOutputListener;
import t3.utils.progress.BackgroundOp;

						/// OutputLineProcessor ///
public class OutputLineProcessor extends ToolOutputJob {

	private final boolean archive;
	final boolean uncompressed;

	public OutputLineProcessor(ToolOptions options, BackgroundOp db, Map map) {
		super(options, db, map);
		archive = options.has(MongodumpFlag.ARCHIVE);
		// Without the gzip flag the input counts as uncompressed, which makes the listener report
		// byte progress.
		uncompressed = !options.has(MongodumpFlag.GZIP);

		expectedLines.set(map.size());
	}

	final private ToolOutputListener callback = new OutputLineListener(this);

	/**
	 * @param line New line text
	 */
	@Override protected void processLine(String line) {
		Logger.debug("Parsing new line: {0}", line);
		// Any failure while parsing a line is logged as a warning, so one bad line does not stop
		// the lines after it.
		try {
			RestoreTool.parseLine(line, callback);
		} catch (Throwable e) {
			Logger.warn(e, "Parsing output {0}", line);
		}
	}
}
