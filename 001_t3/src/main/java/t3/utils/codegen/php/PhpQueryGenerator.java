/*
 * Turns a find or aggregate query into a PHP script for the MongoDB PHP library. Each generate
 * method hands buildScript a body lambda. buildScript writes the autoload line, the generated-by
 * comment and the client and collection setup into the shared buffer, runs the lambda, then drains
 * the buffer behind the opening tag. Documents do not go through the value writer; they become
 * strict extended JSON strings that the script decodes when it runs. Options are gathered as 'key'
 * => value strings and written out as one PHP array.
 */
package t3.utils.codegen.php;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.mongodb.AggregationOptions;

import t3.utils.Feature;
import t3.utils.ValueFormat;
import t3.utils.bson2.DocumentFactory;
import t3.utils.bson2.format.writer.ValueWriter;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.codec.query.CollectionCursor;
import t3.utils.codec.query.CollectionView;
import t3.utils.codegen.JsonValueWriter;
import t3.utils.codegen.QueryCodeGenerator;
import t3.utils.export.ExportFormat;
import t3.utils.writer.TextFormatter;

/**
 * Generates a PHP script that runs a find or an aggregate query with the MongoDB PHP library. The
 * documents are written as extended JSON, which MongoDB\BSON\fromJSON reads.
 */
public class PhpQueryGenerator extends QueryCodeGenerator {

	/**
	 * This must head the output because it holds the PHP opening tag, so buildScript puts it in
	 * front of the drained body rather than writing it into the buffer.
	 */
	private static final String requiresComment = "<?php\n\n// Requires the MongoDB PHP Driver and library (composer require mongodb/mongodb)\n\n";

	@Override
	public String getName() {
		return "PHP";
	}

	@Override
	public Feature getContext() {
		return Feature.QUERY_CODE_GENERATION_PHP;
	}

	@Override
	protected ValueWriter createWriter(TextFormatter formatter) {
		return new JsonValueWriter(formatter, ExportFormat.JSON_MONGOEXPORT_STRICT);
	}

	@Override
	protected String generateFind(CollectionView query) {
		return buildScript(query, () -> {
			appendLine("$filter = " + document(query.getQuery()) + ";");
			List<String> options = new ArrayList<>();
			if (query.hasProjection()) {
				options.add("'projection' => " + document(query.getProjection()));
			}
			if (query.hasSort()) {
				options.add("'sort' => " + document(query.getSort()));
			}
			// A skip or limit of zero counts as unset and is left out, so a plain query still gets
			// $options = [].
			if (query.getSkip() > 0) {
				options.add("'skip' => " + query.getSkip());
			}
			if (query.getLimit() > 0) {
				options.add("'limit' => " + query.getLimit());
			}
			writeArray("$options", options);
			flushLine();
			appendLine("$cursor = $collection->find($filter, $options);");
			writeCursorLoop();
		});
	}

	@Override
	protected String generateAggregate(AggregateQuery query) {
		return buildScript(query, () -> {
			List<String> stages = new ArrayList<>();
			for (Object stage : query.getStages()) {
				stages.add(document(stage));
			}
			writeArray("$pipeline", stages);
			List<String> options = new ArrayList<>();
			AggregationOptions aggregationOptions = query.getOptions();
			if (aggregationOptions != null) {
				if (aggregationOptions.getAllowDiskUse() != null) {
					options.add("'allowDiskUse' => " + aggregationOptions.getAllowDiskUse());
				}
				if (aggregationOptions.getBatchSize() != null) {
					options.add("'batchSize' => " + aggregationOptions.getBatchSize());
				}
				// Zero milliseconds means no time limit was set; the option is given in
				// milliseconds because PHP's key is maxTimeMS.
				if (aggregationOptions.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
					options.add("'maxTimeMS' => " + aggregationOptions.getMaxTime(TimeUnit.MILLISECONDS));
				}
				if (aggregationOptions.getBypassDocumentValidation() != null) {
					options.add("'bypassDocumentValidation' => " + aggregationOptions.getBypassDocumentValidation());
				}
			}
			writeArray("$options", options);
			flushLine();
			appendLine("$cursor = $collection->aggregate($pipeline, $options);");
			writeCursorLoop();
		});
	}

	private String buildScript(CollectionCursor cursor, Runnable bodyGenerator) {
		appendLine("require 'vendor/autoload.php';");
		flushLine();
		writeGeneratedComment("//");
		flushLine();
		appendLine("$client = new MongoDB\\Client('mongodb://localhost:27017');");
		appendLine("$collection = $client->selectCollection(" + quote(cursor.getDatabase()) + ", " + quote(cursor.getCollection()) + ");");
		flushLine();
		bodyGenerator.run();
		return requiresComment + drain();
	}

	/** A single-quoted PHP string literal. */
	private static String quote(String text) {
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again. For example, a'b becomes 'a\'b'.
		return "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	/** The PHP expression that builds the document from its extended JSON. */
	private static String document(Object value) {
		// This uses a fresh factory instead of the generator's writer, so the JSON comes back as
		// text that is embedded in a line rather than appended to the buffer.
		String json = new DocumentFactory(ExportFormat.JSON_MONGOEXPORT_STRICT, false).format(value, ValueFormat.NONE).text;
		return "MongoDB\\BSON\\toPHP(MongoDB\\BSON\\fromJSON(" + quote(json) + "))";
	}

	private void writeArray(String var, List<String> items) {
		// With no items a single line is written, so the variable used by the later find or
		// aggregate call is assigned in both branches.
		if (items.isEmpty()) {
			appendLine(var + " = [];");
			return;
		}
		appendText(var + " = [");
		pushIndent();
		// Every item but the last gets a trailing comma. Items a and b give "$x = [" and then "a,"
		// and "b" on their own lines, closed by "];".
		for (int i = 0; i < items.size(); i++) {
			flushLine();
			appendText(items.get(i) + (i + 1 < items.size() ? "," : ""));
		}
		popIndent();
		flushLine();
		appendText("];");
		flushLine();
	}

	private void writeCursorLoop() {
		flushLine();
		appendText("foreach ($cursor as $document) {");
		pushIndent();
		flushLine();
		appendText("echo json_encode($document), PHP_EOL;");
		popIndent();
		flushLine();
		appendText("}");
		flushLine();
	}
}
