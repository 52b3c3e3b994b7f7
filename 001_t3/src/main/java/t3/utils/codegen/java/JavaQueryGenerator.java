package t3.utils.codegen.java;

import java.util.concurrent.TimeUnit;

import com.mongodb.AggregationOptions;

import t3.utils.Feature;
import t3.utils.ValueFormat;
import t3.utils.bson2.format.writer.ValueWriter;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.codec.query.CollectionCursor;
import t3.utils.codec.query.CollectionView;
import t3.utils.codegen.ProgramCodeGen;
import t3.utils.mongoshell.CodeGenContext;
import t3.utils.writer.TextFormatter;

/**
 * Generates a Java program that runs a find or an aggregate query with the MongoDB Java driver
 * and prints each result.
 */
public class JavaQueryGenerator extends ProgramCodeGen {

	private static final String THROWS_MARK = "\u0000throws\u0000";

	/** Set from createWriter, which runs while the base class is initialised. */
	private CodeGenContext context;

	@Override
	public String getName() {
		return "Java";
	}

	@Override
	public Feature getContext() {
		return Feature.QUERY_CODE_GENERATION_JAVA;
	}

	@Override
	protected ValueWriter createWriter(TextFormatter formatter) {
		context = new CodeGenContext(formatter);
		return context;
	}

	@Override
	protected String generateFind(CollectionView query) {
		return buildProgram(query, () -> {
			addImport("com.mongodb.DBCursor");
			writeAssignment("BasicDBObject", "query", query.getQuery());
			if (query.hasProjection()) {
				writeAssignment("BasicDBObject", "projection", query.getProjection());
			}
			if (query.hasSort()) {
				writeAssignment("BasicDBObject", "sort", query.getSort());
			}
			flushLine();
			appendText("DBCursor cursor = collection.find(query" + (query.hasProjection() ? ", projection)" : ")"));
			if (query.hasSort()) {
				appendText(".sort(sort)");
			}
			if (query.getSkip() > 0) {
				appendText(".skip(" + query.getSkip() + ")");
			}
			if (query.getLimit() > 0) {
				appendText(".limit(" + query.getLimit() + ")");
			}
			appendText(";");
			flushLine();
			writeCursorLoop();
		});
	}

	@Override
	protected String generateAggregate(AggregateQuery query) {
		return buildProgram(query, () -> {
			addImport("com.mongodb.AggregationOptions");
			addImport("com.mongodb.Cursor");
			addImport("com.mongodb.DBObject");
			addImport("java.util.List");
			appendText("List<? extends DBObject> pipeline = ");
			writeValue(query.getStages(), ValueFormat.NONE);
			appendText(";");
			flushLine();
			flushLine();
			appendText("AggregationOptions options = AggregationOptions.builder()");
			AggregationOptions options = query.getOptions();
			if (options != null) {
				if (options.getBatchSize() != null) {
					appendText(".batchSize(" + options.getBatchSize() + ")");
				}
				if (options.getAllowDiskUse() != null) {
					appendText(".allowDiskUse(" + options.getAllowDiskUse() + ")");
				}
				if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
					addImport("java.util.concurrent.TimeUnit");
					appendText(".maxTime(" + options.getMaxTime(TimeUnit.MILLISECONDS) + "L, TimeUnit.MILLISECONDS)");
				}
				if (options.getBypassDocumentValidation() != null) {
					appendText(".bypassDocumentValidation(" + options.getBypassDocumentValidation() + ")");
				}
			}
			appendText(".build();");
			flushLine();
			flushLine();
			appendText("Cursor cursor = collection.aggregate(pipeline, options);");
			flushLine();
			writeCursorLoop();
		});
	}

	private void buildProgramHeader() {
		openBlock("public class " + PROGRAM_NAME);
		openBlock("public static void main(String[] args)" + THROWS_MARK);
	}

	private String buildProgram(CollectionCursor cursor, Runnable bodyGenerator) {
		addImport("com.mongodb.MongoClient");
		addImport("com.mongodb.DB");
		addImport("com.mongodb.DBCollection");
		addImport("com.mongodb.BasicDBObject");
		writeGeneratedComment("//");
		flushLine();
		buildProgramHeader();
		openBlock("try (MongoClient client = new MongoClient(\"localhost\", 27017))");
		appendText("DB database = client.getDB(" + context.quote(cursor.getDatabase()) + ");");
		flushLine();
		appendText("DBCollection collection = database.getCollection(" + context.quote(cursor.getCollection()) + ");");
		flushLine();
		flushLine();
		bodyGenerator.run();
		closeBlock();
		closeBlock();
		closeBlock();
		flushLine();
		String body = drain();
		String throwsClause = context.getExceptions().isEmpty() ? "" : " throws " + String.join(", ", context.getExceptions());
		// The imports and the thrown exceptions are only known once the body is written.
		return formatImports() + getNewLine() + body.replace(THROWS_MARK, throwsClause);
	}

	private void writeAssignment(String type, String var, Object value) {
		appendText(String.format("%s %s = ", type, var));
		writeValue(value, ValueFormat.NONE);
		appendText(";");
		flushLine();
	}

	private void writeCursorLoop() {
		flushLine();
		openBlock("try");
		openBlock("while (cursor.hasNext())");
		appendText("System.out.println(cursor.next());");
		closeBlock();
		closeBlock();
		appendText(" finally {");
		pushIndent();
		flushLine();
		appendText("cursor.close();");
		closeBlock();
		flushLine();
	}
}
