/*
 * Turns a find or aggregate query into a mongo shell script. buildScript writes a use line for the
 * database, runs the body lambda and puts the version note in front of the drained text. Values
 * are written as shell JSON by the value writer. The collection is reached through getCollection
 * with a quoted name, so names that are not plain identifiers still resolve.
 */
package t3.utils.codegen.shell;

import java.util.concurrent.TimeUnit;

import com.mongodb.AggregationOptions;
import com.mongodb.BasicDBObject;

import t3.utils.Feature;
import t3.utils.ValueFormat;
import t3.utils.bson2.format.writer.ValueWriter;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.codec.query.CollectionCursor;
import t3.utils.codec.query.CollectionView;
import t3.utils.codegen.JsonValueWriter;
import t3.utils.codegen.QueryCodeGenerator;
import t3.utils.export.ExportFormat;
import t3.utils.writer.TextFormatter;

/**
 * Generates a mongo shell script that runs a find or an aggregate query.
 */
public class ScriptGenerator extends QueryCodeGenerator {

	private static final String requiresComment = "// Requires official MongoShell 3.6+\n";

	@Override
	public String getName() {
		return "mongo shell";
	}

	@Override
	public Feature getContext() {
		return Feature.QUERY_CODE_GENERATION_MONGOSHELL;
	}

	@Override
	protected ValueWriter createWriter(TextFormatter formatter) {
		return new JsonValueWriter(formatter, ExportFormat.JSON_MONGO_SHELL);
	}

	@Override
	protected String generateFind(CollectionView query) {
		return buildScript(query, () -> {
			// The filter and the optional projection each go on their own indented line. Sort,
			// skip and limit are chained after the closing parenthesis, and skip and limit appear
			// only when above zero.
			appendText(String.format("db.getCollection(%s).find(", quote(query.getCollection())));
			pushIndent();
			flushLine();
			writeValue(query.getQuery(), ValueFormat.NONE);
			if (query.hasProjection()) {
				appendText(",");
				flushLine();
				writeValue(query.getProjection(), ValueFormat.NONE);
			}
			popIndent();
			flushLine();
			appendText(")");
			if (query.hasSort()) {
				appendText(".sort(");
				writeValue(query.getSort(), ValueFormat.NONE);
				appendText(")");
			}
			if (query.getSkip() > 0) {
				appendText(".skip(" + query.getSkip() + ")");
			}
			if (query.getLimit() > 0) {
				appendText(".limit(" + query.getLimit() + ")");
			}
			appendText(";");
			flushLine();
		});
	}

	@Override
	protected String generateAggregate(AggregateQuery query) {
		return buildScript(query, () -> {
			appendText(String.format("db.getCollection(%s).aggregate(", quote(query.getCollection())));
			pushIndent();
			flushLine();
			appendText("[");
			pushIndent();
			// The counter puts a comma after every stage but the last, so with three stages the
			// first two get one.
			int i = 0;
			for (Object stage : query.getStages()) {
				flushLine();
				writeValue(stage, ValueFormat.NONE);
				if (++i < query.getStages().size()) {
					appendText(",");
				}
			}
			popIndent();
			flushLine();
			appendText("]");
			BasicDBObject options = buildOptions(query.getOptions());
			// The options document follows the pipeline only when it has a key, so null options
			// leave the pipeline as the only argument.
			if (!options.isEmpty()) {
				appendText(",");
				flushLine();
				writeValue(options, ValueFormat.NONE);
			}
			popIndent();
			flushLine();
			appendText(");");
			flushLine();
		});
	}

	private String buildScript(CollectionCursor cursor, Runnable bodyGenerator) {
		// The database name is written unquoted, as the use command takes it.
		appendLine("use " + cursor.getDatabase() + ";");
		flushLine();
		bodyGenerator.run();
		return requiresComment + drain();
	}

	private static String quote(String text) {
		// Writes a double-quoted string. Backslashes are escaped first, so the escape added before
		// a quote is not doubled.
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static BasicDBObject buildOptions(AggregationOptions options) {
		BasicDBObject result = new BasicDBObject();
		if (options == null) {
			return result;
		}
		if (options.getAllowDiskUse() != null) {
			result.put("allowDiskUse", options.getAllowDiskUse());
		}
		if (options.getBatchSize() != null) {
			// In the shell's aggregate options the batch size sits inside the cursor document, so
			// batchSize 100 is written as cursor: { batchSize: 100 }.
			result.put("cursor", new BasicDBObject("batchSize", options.getBatchSize()));
		}
		// Zero milliseconds means no time limit was set, so the option is left out.
		if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
			result.put("maxTimeMS", options.getMaxTime(TimeUnit.MILLISECONDS));
		}
		if (options.getBypassDocumentValidation() != null) {
			result.put("bypassDocumentValidation", options.getBypassDocumentValidation());
		}
		return result;
	}
}
