/*
 * Generates a runnable Ruby script that repeats a find or aggregate query with the Mongo driver
 * and prints the _id of each result document. Each generate method hands buildScript a body
 * callback. buildScript writes the client and collection setup, then runs the body, which assigns
 * the query to a cursor variable and loops over it. Text goes into a line buffer from
 * QueryCodeGenerator: appendText pieces join until flushLine ends the line, and drain collects
 * everything at the end. Imports gathered while values are written turn into require lines only
 * after the body has run, and are then placed ahead of it.
 */
package t3.utils.bson;

import com.mongodb.AggregationOptions;
import com.mongodb.BasicDBObject;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import t3.utils.Feature;
import t3.utils.ValueFormat;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.codec.query.CollectionCursor;
import t3.utils.codec.query.CollectionView;
import t3.utils.writer.TextFormatter;
import t3.utils.bson2.format.writer.ValueWriter;
import t3.utils.codegen.QueryCodeGenerator;

public class RubyQueryGenerator extends QueryCodeGenerator {

	/**
	 * Placed as the first line of every script, ahead of the require lines.
	 */
	private static final String requiresComment = "# Requires: Ruby v2.0+ and Mongo driver (gem install mongo)\n";
	
	@Override
	public String getName() {
		return "Ruby";
	}

	@Override
	public Feature getContext() {
		return Feature.QUERY_CODE_GENERATION_RUBY;
	}
	
	@Override
	protected ValueWriter createWriter(TextFormatter formatter) {
		return new RubyValueWriter(formatter);
	}
	
	@Override
	protected String generateFind(CollectionView query) {
		// Both generators pass the same cursor name to the query step and to the loop, so the loop
		// iterates the variable that the query assigned.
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

	private void beginBlock() {
		pushIndent();
		flushLine();
	}

	private void endBlock() {
		popIndent();
		flushLine();
	}

	private String buildScript(CollectionCursor cursor, Runnable bodyGenerator) {
		addImport("mongo");
		// Host and port are left as a literal placeholder. The database name is quoted with Ruby
		// escaping. The collection becomes a symbol when it is a plain identifier, for example
		// users gives :users, while my-coll stays "my-coll".
		appendLine(String.format("client = Mongo::Client.new([\"host:port\"], :database => %s)",
			RubyValueWriter.quote(cursor.getDatabase())));
		appendLine(String.format("collection = client[%s]",
				RubyValueWriter.toSymbolOrString(cursor.getCollection())));
		flushLine();
		writeGeneratedComment("#");
		flushLine();
		// A null body gives a script holding only the setup and generated-comment lines.
		if(bodyGenerator != null) bodyGenerator.run();
		// The require lines are built only now, after the body has run, because value writers add
		// imports such as "bson" while writing; building them earlier would miss those imports.
		return requiresComment + buildRequires() + getNewLine() + drain();
	}

	/**
	 * Writes "query = ..." as its own line, then chains projection, sort, skip and limit onto a
	 * single find call, adding each part only when it is present.
	 */
	private void writeFindQuery(CollectionView query, String cursorName) {
		writeAssignment("query", query.getQuery(), ValueFormat.NONE);
		flushLine();
		appendText(String.format("%s = collection.find(query)", cursorName));
		if(query.hasProjection()) {
			appendText(".projection(");
			writeValue(query.getProjection(), ValueFormat.NONE);
			appendText(")");
		}
		if(query.hasSort()) {
			appendText(".sort(");
			writeValue(query.getSort(), ValueFormat.NONE);
			appendText(")");
		}
		// A skip or limit of zero or less counts as unset and is left out of the call.
		if(query.getSkip() > 0) {
			appendText(".skip(");
			writeValue(query.getSkip(), ValueFormat.NONE);
			appendText(")");
		}
		if(query.getLimit() > 0) {
			appendText(".limit(");
			writeValue(query.getLimit(), ValueFormat.NONE);
			appendText(")");
		}
		flushLine();
	}

	private void writeAggregate(AggregateQuery query, String cursorName) {
		// The options are collected before the pipeline is written but are emitted only when at
		// least one is set; an empty hash gives the one-argument aggregate call.
		BasicDBObject options = buildAggregationOptions(query.getOptions());
		writeAssignment("pipeline", query.getStages(), ValueFormat.NONE);
		flushLine();
		if(options.isEmpty()) {
			appendText(String.format("%s = collection.aggregate(pipeline)", cursorName));
		} else {
			writeAssignment("options", options, ValueFormat.NONE);
			flushLine();
			appendText(String.format("%s = collection.aggregate(pipeline, options)", cursorName));

		}
		flushLine();
	}

	/**
	 * Maps the driver's AggregationOptions onto Ruby option keys, adding an entry only for a value
	 * that is set. A batch size also switches on use_cursor. Max time counts only when it is above
	 * zero milliseconds, so a 2 second limit becomes max_time_ms 2000. Collation is converted by
	 * buildCollationOptions.
	 */
	private BasicDBObject buildAggregationOptions(AggregationOptions options) {
		BasicDBObject requestOptions = new BasicDBObject();
		if(options.getBatchSize() != null) {
			requestOptions.put("use_cursor", true);
			requestOptions.put("batch_size", options.getBatchSize());
		}
		if(options.getAllowDiskUse() != null) {
			requestOptions.put("allow_disk_use", options.getAllowDiskUse());
		}
		if(options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
			requestOptions.put("max_time_ms", options.getMaxTime(TimeUnit.MILLISECONDS));
		}
		if(options.getBypassDocumentValidation() != null) {
			requestOptions.put("bypass_document_validation", options.getBypassDocumentValidation());
		}
		if(options.getCollation() != null) {
			requestOptions.put("collation", buildCollationOptions(options.getCollation()));
		}
		return requestOptions;
	}

	private String buildRequires() {
		// Turns each collected import name into a require line, so mongo becomes require "mongo".
		return formatEach((Function<String, String>) value -> String.format("require \"%s\"", value));
	}

	private void writeAssignment(String var, Object value, ValueFormat flags) {
		appendText(String.format("%s = ", var));
		writeValue(value, flags);
		flushLine();
	}

	/**
	 * Emits a do-block over the cursor that prints each document's _id. beginBlock raises the
	 * indent as it ends the header line, so the puts line is indented. endBlock lowers the indent
	 * as it ends that line, so end lines up with the header.
	 */
	private void writeCursorLoop(String cursorName) {
		flushLine();
		appendText(String.format("%s.each do |document|", cursorName));
		beginBlock();
			appendText("puts document[:_id]");
		endBlock();
		appendText("end");
		flushLine();
	}

}
