/*
 * Turns one shell result into the outputs shown for it. When the result carries a status and a
 * find or aggregate redirect, the answer is a single query output that can be rerun. Otherwise the
 * raw text is kept as the first entry, and the text is scanned line start by line start for arrays
 * and runs of documents with ExtendedJsonParser. Each match helper returns a Pair of the parsed
 * value and its end offset, and the scan resumes from that offset.
 */
package t3.utils.shell.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;

import app.utils.connman.MongoConnection;
import app.utils.document.ArrayValue;
import app.utils.document.RootDocument;
import t3.utils.json.DocumentParseException;
import t3.utils.json.mongo.ExtendedJsonParser;
import t3.utils.shell.AggregateQueryInfo;
import t3.utils.shell.FindQueryInfo;
import t3.utils.shell.ShellCommand;
import t3.utils.shell.ShellRedirect;
import t3.utils.shell.ShellResult;

public class ExecutionResultFactory {
	public static List<ShellOutput> createResults(ShellCommand shellCommand, ShellResult shellOutput, MongoConnection originatingConnection, long limit) {
		if (shellOutput.getShellStatus() != null) {
			final ShellRedirect shellRedirect = shellOutput.getShellQueryInfo();
			if (shellRedirect instanceof FindQueryInfo) {
				final FindQueryInfo shellFindQueryRedirect = (FindQueryInfo) shellRedirect;
				return Collections.singletonList(new FindQueryOutput(shellCommand, shellOutput, originatingConnection, shellFindQueryRedirect));
			} else if (shellRedirect instanceof AggregateQueryInfo) {
				final AggregateQueryInfo shellAggregateQueryRedirect = (AggregateQueryInfo) shellRedirect;
				return Collections.singletonList(new AggregateQueryOutput(shellCommand, shellOutput, originatingConnection, shellAggregateQueryRedirect));
			}
		}
		// Reached when there is no status, or when the redirect is neither a find nor an
		// aggregate.
		return splitResults(shellOutput, limit);
	}

	//------------------------------------------------------------------------------------------------------------------
	private static List<ShellOutput> splitResults(ShellResult shellOutput, long limit) {

		// The raw entry comes first and is not counted against limit, hence the size() - 1 test.
		// With limit 2 the list holds at most the raw entry plus two parsed outputs. With limit 0,
		// or with empty text, it holds only the raw entry.
		final List<ShellOutput> shellOutputs = new ArrayList<>();
		shellOutputs.add(new RawOutput(shellOutput));

		final String rawText = shellOutput.getText();
		int searchFrom = 0;
		Pair result;
		int start;
		while (searchFrom < rawText.length() && shellOutputs.size() - 1 < limit) {
			if (searchFrom == 0) {
				// matching from beginning of text:
				start = 0;
			} else {
				// matching from beginning of line:
				int lnb = rawText.indexOf("\n", searchFrom);
				// With no newline after searchFrom, there is no further line start to try.
				if (lnb < 0) {
					break;
				}
				start = lnb + 1;
			}
			// Text that ends in a newline gives a start equal to its length, where there is
			// nothing to parse.
			if (start >= rawText.length()) {
				break;
			}
			if (start >= 0) {
				// try to match an array:
				result = matchDocumentAt(rawText, start);
				if (result != null) {
					// Resumes from the match's end offset, so the next newline searched for is the
					// first one at or after the end of the array.
					searchFrom = (int) result.getSecond();
					shellOutputs.add(new ArrayOutput((ArrayValue) result.getFirst(), shellOutput));
					// search from end of last match:
					continue;
				}
				// try to match a collection of documents:
				result = matchArrayAt(rawText, start);
				if (result != null) {
					final List<RootDocument> documents = new LinkedList<>();
					// Documents that follow one another all go into a single DocumentsOutput. The
					// limit is checked only between outputs, never inside this run.
					do {
						searchFrom = (int) result.getSecond();
						documents.add((RootDocument) result.getFirst());

						// getting next match starting from end of last one
						// (stepping one char to avoid finding the same):
						result = matchArrayAt(rawText, searchFrom + 1);
					} while (result != null);

					// search from end of last match:
					shellOutputs.add(new DocumentsOutput(documents, shellOutput));
					continue;
				}
			}
			// search next line:
			searchFrom = start + 1;
		}

		return shellOutputs;
	}

	/**
	 * Parses an array starting at startAt through parseArrayAt. Returns the ArrayValue with its
	 * end offset, or null on blank text, on no value, or on a parse error.
	 */
	private static Pair matchDocumentAt(String rawText, int startAt) {
		if (StringUtils.isBlank(rawText)) {
			return null;
		}

		try {
			final ExtendedJsonParser parser = new ExtendedJsonParser();
			final Pair result = parser.parseArrayAt(rawText, startAt, false);
			if (result.getSecond() != null) {
				// decrement extra char:
				return new Pair((ArrayValue) result.getSecond(), ((int) result.getFirst()) - 1);
			}
		} catch (DocumentParseException ignored) {
		}
		return null;
	}

	/**
	 * Parses a document starting at startAt through parseDocumentAt. Returns the RootDocument with
	 * its end offset, or null on blank text, on no value, or on a parse error.
	 */
	private static Pair matchArrayAt(String rawText, int startAt) {
		if (StringUtils.isBlank(rawText)) {
			return null;
		}

		try {
			final ExtendedJsonParser parser = new ExtendedJsonParser();
			final Pair result = parser.parseDocumentAt(rawText, startAt, false);
			if (result.getSecond() != null) {
				// decrement extra char:
				return new Pair((RootDocument) result.getSecond(), ((int) result.getFirst()) - 1);
			}
		} catch (DocumentParseException ignored) {
		}
		return null;
	}
}
