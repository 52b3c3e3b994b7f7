/*
 * Writes a whole C# console program that runs a find or aggregate query and prints each result
 * document as JSON. buildProgram emits the shared frame: usings, the class, an async Main and the
 * client, database and collection variables. It then runs the body lambda of generateFind or
 * generateAggregate between opening Main and closing both blocks. The result is drained as one
 * string. Documents are written as mongo shell JSON inside C# verbatim strings, and the options
 * become C# object initializers.
 */
package t3.utils.codegen.csharp;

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
import t3.utils.codegen.ProgramCodeGen;
import t3.utils.export.ExportFormat;
import t3.utils.writer.TextFormatter;

/**
 * Generates a C# program that runs a find or an aggregate query with the MongoDB .NET driver. The
 * documents are written in mongo shell syntax, which BsonDocument.Parse reads.
 */
public class CSharpQueryGenerator extends ProgramCodeGen {

	@Override
	public String getName() {
		return "C#";
	}

	@Override
	public Feature getContext() {
		return Feature.QUERY_CODE_GENERATION_CSHARP;
	}

	@Override
	protected ValueWriter createWriter(TextFormatter formatter) {
		// A single-line format keeps each document on one line inside its BsonDocument.Parse call.
		return new JsonValueWriter(formatter, ExportFormat.JSON_MONGO_SHELL_SINGLELINE);
	}

	@Override
	protected String generateFind(CollectionView query) {
		return buildProgram(query, () -> {
			// The filter is always written, even when empty, because FindAsync needs one.
			writeParse("filter", query.getQuery());
			appendText("var options = new FindOptions<BsonDocument>()");
			openBlock("");
			// Each option line ends with a comma, which C# allows after the last member of an
			// object initializer, so any subset of options can be written.
			if (query.hasProjection()) {
				appendText("Projection = BsonDocument.Parse(");
				writeVerbatim(query.getProjection());
				appendText("),");
				flushLine();
			}
			if (query.hasSort()) {
				appendText("Sort = BsonDocument.Parse(");
				writeVerbatim(query.getSort());
				appendText("),");
				flushLine();
			}
			if (query.getSkip() > 0) {
				appendText("Skip = " + query.getSkip() + ",");
				flushLine();
			}
			if (query.getLimit() > 0) {
				appendText("Limit = " + query.getLimit() + ",");
				flushLine();
			}
			closeBlock();
			appendText(";");
			flushLine();
			flushLine();
			appendText("using (var cursor = await collection.FindAsync(filter, options))");
			writeCursorLoop();
		});
	}

	@Override
	protected String generateAggregate(AggregateQuery query) {
		return buildProgram(query, () -> {
			appendText("PipelineDefinition<BsonDocument, BsonDocument> pipeline = new BsonDocument[]");
			openBlock("");
			for (Object stage : query.getStages()) {
				appendText("BsonDocument.Parse(");
				writeVerbatim(stage);
				appendText("),");
				flushLine();
			}
			closeBlock();
			appendText(";");
			flushLine();
			flushLine();
			appendText("var options = new AggregateOptions()");
			openBlock("");
			AggregationOptions options = query.getOptions();
			// Without options the initializer stays empty, so the program still compiles.
			if (options != null) {
				if (options.getAllowDiskUse() != null) {
					// Java prints true and false as the same words C# uses for boolean literals.
					appendText("AllowDiskUse = " + options.getAllowDiskUse() + ",");
					flushLine();
				}
				if (options.getBatchSize() != null) {
					appendText("BatchSize = " + options.getBatchSize() + ",");
					flushLine();
				}
				// A time of zero or less is left out.
				if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
					appendText("MaxTime = TimeSpan.FromMilliseconds(" + options.getMaxTime(TimeUnit.MILLISECONDS) + "),");
					flushLine();
				}
				if (options.getBypassDocumentValidation() != null) {
					appendText("BypassDocumentValidation = " + options.getBypassDocumentValidation() + ",");
					flushLine();
				}
			}
			closeBlock();
			appendText(";");
			flushLine();
			flushLine();
			appendText("using (var cursor = await collection.AggregateAsync(pipeline, options))");
			writeCursorLoop();
		});
	}

	private String buildProgram(CollectionCursor cursor, Runnable bodyGenerator) {
		writeGeneratedComment("//");
		flushLine();
		appendLine("using System;");
		appendLine("using System.Threading.Tasks;");
		appendLine("using MongoDB.Bson;");
		appendLine("using MongoDB.Driver;");
		flushLine();
		openBlock("class " + PROGRAM_NAME);
		openBlock("static async Task Main(string[] args)");
		appendText("var client = new MongoClient(\"mongodb://localhost:27017\");");
		flushLine();
		// Both names are escaped by quote(), because the database and collection names come from
		// the query.
		appendText("var database = client.GetDatabase(" + quote(cursor.getDatabase()) + ");");
		flushLine();
		appendText("var collection = database.GetCollection<BsonDocument>(" + quote(cursor.getCollection()) + ");");
		flushLine();
		flushLine();
		// The body must run here, after Main opens and before its two blocks close, so the query
		// code ends up inside Main.
		bodyGenerator.run();
		closeBlock();
		closeBlock();
		flushLine();
		return drain();
	}

	private static String quote(String text) {
		// Backslashes are escaped before quotes; in the other order, the backslash added for a
		// quote would itself be doubled. For my"db this yields "my\"db".
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** The JSON of the value as a verbatim C# string, in which quotes are doubled. */
	private void writeVerbatim(Object value) {
		String json = json(value);
		// Verbatim strings keep backslashes as written and need only quotes doubled, so a JSON "x"
		// becomes ""x"" inside @"...".
		appendText("@\"" + json.replace("\"", "\"\"") + "\"");
	}

	private static String json(Object value) {
		return new DocumentFactory(ExportFormat.JSON_MONGO_SHELL_SINGLELINE, false).format(value, ValueFormat.NONE).text;
	}

	private void writeParse(String var, Object value) {
		appendText("var " + var + " = BsonDocument.Parse(");
		writeVerbatim(value);
		appendText(");");
		flushLine();
		flushLine();
	}

	private void writeCursorLoop() {
		openBlock("");
		// The using statement opens the outer block; the while loop fetches each batch and the
		// foreach loop prints every document in it.
		openBlock("while (await cursor.MoveNextAsync())");
		openBlock("foreach (var document in cursor.Current)");
		appendText("Console.WriteLine(document.ToJson());");
		closeBlock();
		closeBlock();
		closeBlock();
		flushLine();
	}
}
