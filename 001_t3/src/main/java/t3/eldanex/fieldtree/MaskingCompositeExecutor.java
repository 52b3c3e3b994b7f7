/*
 * Fans each source document out to several document sinks and masks it separately for each one.
 * The delegates map pairs each DocumentSink key with a list of MaskingNode configurations. start,
 * flush and close are forwarded to every key in map iteration order. write builds a new
 * RootDocument from the source for each sink, applies that sink's masking methods, converts the
 * result to BSON and hands it on. An optional log file collects masking output.
 */
package t3.eldanex.fieldtree;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.bson2.BsonConverter;
import t3.utils.export.sink.DocumentSink;
import t3.utils.export.sink.SkipListener;
import app.utils.document.RootDocument;

public class MaskingCompositeExecutor implements DocumentSink {
	private final Map delegates;
	private final BufferedWriter logWriter;
	
	public MaskingCompositeExecutor(Map delegates, File logFile) {
		this.delegates = delegates;
		BufferedWriter writer = null;
		
		// A null file skips logging entirely, and appending with CREATE keeps the output of
		// earlier runs in the same file.
		if (logFile != null) {
			try {
				Path logPath = logFile.getAbsoluteFile().toPath();
				writer = Files.newBufferedWriter(logPath, StandardCharsets.UTF_8, StandardOpenOption.APPEND,
						StandardOpenOption.CREATE);
			} catch (IOException e) {
				// masking runs without a log when the file cannot be opened
			}
		}
		
		logWriter = writer;
	}

	@Override
	public void start() {
		Iterator it = this.delegates.entrySet().iterator();
		
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			((DocumentSink) e.getKey()).start();
		}
	}

	@Override
	public void write(RootDocument sourceDocument, Document document, SkipListener listener) {
		Iterator it = this.delegates.entrySet().iterator();
		
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			DocumentSink sink = (DocumentSink) e.getKey();
			
			RootDocument sourceCopy = new RootDocument(sourceDocument);
			List<MaskingNode> configurations = (List<MaskingNode>) e.getValue();
			
			// Masking methods run in list order on the per-sink document, so a later configuration
			// sees the changes made by earlier ones.
			for (MaskingNode config : configurations) {
				MaskingMethod method = config.getMaskingMethod();
				
				if (logWriter != null) {
					// With a log, each method call runs through ActionLog.runAndFlush on the one
					// shared writer.
					ActionLog.runAndFlush(logWriter, () -> method.apply(sourceCopy, config), true);
				} else {
					method.apply(sourceCopy, config);
				}
			}
			
			// Conversion happens only after all methods have run, so the BSON reflects every mask
			// of this sink.
			Document outputDocument = BsonConverter.toDocument(sourceCopy);
			sink.write(sourceCopy, outputDocument, listener);
		}
	}

	@Override
	public void flush(SkipListener listener) {
		Iterator it = this.delegates.entrySet().iterator();
		
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			((DocumentSink) e.getKey()).flush(listener);
		}
	}

	@Override
	public void close() {
		Iterator it = this.delegates.entrySet().iterator();
		
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			((DocumentSink) e.getKey()).close();
		}
		
		// The writer is closed only after every delegate has closed; a close failure is logged as
		// a warning instead of being thrown.
		if (logWriter != null) {
			try {
				logWriter.close();
			} catch (IOException e) {
				Logger.warn(e, "Exception while closing data masking log writer.");
			}
		}
	}
}
