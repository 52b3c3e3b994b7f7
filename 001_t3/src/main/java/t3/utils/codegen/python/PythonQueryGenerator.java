/*
 * Turns a find or aggregate query into a PyMongo script that prints each result and closes the
 * client in a finally block. Both generate methods pass buildScript a body that assigns the query
 * result to a cursor variable and then writes the loop. buildScript writes the connection lines
 * and the generated-by comment before running that body. Modules requested through addImport
 * become from-import lines in buildImports.
 */
package t3.utils.codegen.python;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import com.mongodb.AggregationOptions;
import com.mongodb.BasicDBObject;

import t3.utils.Feature;
import t3.utils.ValueFormat;
import t3.utils.bson2.format.writer.ValueWriter;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.codec.query.CollectionCursor;
import t3.utils.codec.query.CollectionView;
import t3.utils.codegen.QueryCodeGenerator;
import t3.utils.python.PythonContext;
import t3.utils.writer.TextFormatter;

/**
 * Generates a Python script that runs a find or an aggregate query with PyMongo and prints each
 * result.
 */
public class PythonQueryGenerator extends QueryCodeGenerator {

	private static final String requiresComment = "# Requires the PyMongo package.\n# https://api.mongodb.com/python/current\n\n";

	@Override
	public String getName() {
		return "Python";
	}

	@Override
	public Feature getContext() {
		return Feature.QUERY_CODE_GENERATION_PYTHON2;
	}

	@Override
	protected ValueWriter createWriter(TextFormatter formatter) {
		return new PythonContext(formatter);
	}

	@Override
	protected String generateFind(CollectionView query) {
		return buildScript(query, () -> {
			writeFindQuery(query, "cursor");
			writeCursorLoop("cursor");
		});
	}

	@Override
	protected String generateAggregate(AggregateQuery query) {
		return buildScript(query, () -> {
			writeAggregate(query, "cursor");
			writeCursorLoop("cursor");
		});
	}

	private String buildScript(CollectionCursor cursor, Runnable bodyGenerator) {
		addImport("pymongo.MongoClient");
		appendLine("client = MongoClient()");
		appendLine(String.format("database = client[%s]", quote(cursor.getDatabase())));
		appendLine(String.format("collection = database[%s]", quote(cursor.getCollection())));
		flushLine();
		writeGeneratedComment("#");
		flushLine();
		bodyGenerator.run();
		// The imports are gathered while the body is written, so they are placed above it last.
		return requiresComment + buildImports() + getNewLine() + drain();
	}

	private static String quote(String text) {
		// Writes a u-prefixed, double-quoted literal. Backslashes are escaped before quotes, so
		// the escape added for a quote is not doubled; say "hi" becomes u"say \"hi\"".
		return "u\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private void writeFindQuery(CollectionView query, String cursorName) {
		writeAssignment("query", query.getQuery());
		if (query.hasProjection()) {
			writeAssignment("projection", query.getProjection());
		}
		if (query.hasSort()) {
			// PyMongo takes the sort as a list of (key, direction) pairs, so each key of the sort
			// document becomes a tuple in its key order. The first flag puts a comma before every
			// pair but the first, and each direction is written by the value writer.
			appendText("sort = [ ");
			boolean first = true;
			for (String key : query.getSort().keySet()) {
				if (!first) {
					appendText(", ");
				}
				first = false;
				appendText("(" + quote(key) + ", ");
				writeValue(query.getSort().get(key), ValueFormat.NONE);
				appendText(")");
			}
			appendText(" ]");
			flushLine();
		}
		flushLine();
		appendText(String.format("%s = collection.find(query", cursorName));
		if (query.hasProjection()) {
			appendText(", projection = projection");
		}
		if (query.hasSort()) {
			appendText(", sort = sort");
		}
		// A skip or limit of zero is treated as unset and left out of the keyword arguments.
		if (query.getSkip() > 0) {
			appendText(", skip = " + query.getSkip());
		}
		if (query.getLimit() > 0) {
			appendText(", limit = " + query.getLimit());
		}
		appendText(")");
		flushLine();
	}

	private void writeAggregate(AggregateQuery query, String cursorName) {
		// Each option becomes a keyword argument on its own line after pipeline; batchSize 100
		// adds "batchSize = 100". With no options only pipeline is passed.
		BasicDBObject options = buildAggregationOptions(query.getOptions());
		writeAssignment("pipeline", query.getStages());
		flushLine();
		appendText(String.format("%s = collection.aggregate(", cursorName));
		pushIndent();
		flushLine();
		appendText("pipeline");
		for (String key : options.keySet()) {
			appendText(",");
			flushLine();
			appendText(key + " = ");
			writeValue(options.get(key), ValueFormat.NONE);
		}
		popIndent();
		flushLine();
		appendText(")");
		flushLine();
	}

	private BasicDBObject buildAggregationOptions(AggregationOptions options) {
		BasicDBObject requestOptions = new BasicDBObject();
		// Null options give an empty document, which leaves the aggregate call with the pipeline
		// alone.
		if (options == null) {
			return requestOptions;
		}
		if (options.getBatchSize() != null) {
			requestOptions.put("batchSize", options.getBatchSize());
		}
		if (options.getAllowDiskUse() != null) {
			requestOptions.put("allowDiskUse", options.getAllowDiskUse());
		}
		if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
			requestOptions.put("maxTimeMS", options.getMaxTime(TimeUnit.MILLISECONDS));
		}
		if (options.getBypassDocumentValidation() != null) {
			requestOptions.put("bypassDocumentValidation", options.getBypassDocumentValidation());
		}
		if (options.getCollation() != null) {
			requestOptions.put("collation", buildCollationOptions(options.getCollation()));
		}
		return requestOptions;
	}

	/** "bson.objectid.ObjectId" becomes "from bson.objectid import ObjectId". */
	private String buildImports() {
		return formatEach((Function<String, String>) path -> {
			// Splitting at the last dot keeps a dotted module path whole in front of the imported
			// name.
			int dot = path.lastIndexOf('.');
			return String.format("from %s import %s", path.substring(0, dot), path.substring(dot + 1));
		});
	}

	private void writeAssignment(String var, Object value) {
		// Python statements end at the line break, so no terminator follows the value.
		appendText(String.format("%s = ", var));
		writeValue(value, ValueFormat.NONE);
		flushLine();
	}

	private void writeCursorLoop(String cursorName) {
		flushLine();
		// Indentation is part of Python syntax here. Each pushIndent before a flushLine opens a
		// block body, and both levels are popped before finally so that it lines up with try.
		appendText("try:");
		pushIndent();
		flushLine();
		appendText(String.format("for doc in %s:", cursorName));
		pushIndent();
		flushLine();
		appendText("print(doc)");
		popIndent();
		popIndent();
		flushLine();
		appendText("finally:");
		pushIndent();
		flushLine();
		appendText("client.close()");
		popIndent();
		flushLine();
	}
}
