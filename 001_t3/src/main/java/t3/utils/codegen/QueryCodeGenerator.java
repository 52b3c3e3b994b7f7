/*
 * Base for generators that turn a query into source text. generate sends find-style views and
 * aggregate queries to the subclass, which builds the text through the protected helpers. These
 * append to one shared buffer through an IndentingCodeWriter that tracks line, column,
 * indentation, deferred line endings, imports and interfaces. drain hands back the buffer and
 * empties it. A ValueWriter from createWriter renders values into the same buffer.
 */
package t3.utils.codegen;

import com.mongodb.BasicDBObject;
import com.mongodb.client.model.Collation;

import java.util.function.Function;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Shell;

import t3.utils.AppLicense;
import t3.utils.Feature;
import t3.utils.ValueFormat;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.codec.query.CollectionView;
import t3.utils.codec.query.Query;
import t3.utils.writer.TextFormatter;
import t3.utils.bson2.format.writer.ValueWriter;

public abstract class QueryCodeGenerator {
	public abstract String getName();

	public abstract Feature getContext();

	protected abstract ValueWriter createWriter(TextFormatter formatter);

	/**
	 * A null query gives an empty string, and any type other than CollectionView or AggregateQuery
	 * gets an explanatory message instead of code.
	 */
	public final String generate(Query query) {
		if (query == null)
			return "";
		if (query instanceof CollectionView) {
			return generateFind((CollectionView) query);
		} else if (query instanceof AggregateQuery) {
			return generateAggregate((AggregateQuery) query);
		}
		return "Queries of type '" + query.getClass().getSimpleName() + "' are not yet supported in Query Code, but " +
				"will be introduced in an upcoming release.";
	}

	protected abstract String generateFind(CollectionView query);

	protected abstract String generateAggregate(AggregateQuery query);

	public void register() {
		CodeGeneratorRegistry.register(this);
	}

	private StringBuilder buffer = new StringBuilder();
	private IndentingCodeWriter formatter = new IndentingCodeWriter();
	/**
	 * Field order matters: formatter must exist before createWriter receives it. createWriter also
	 * runs during this class's own initialisation, before any subclass field is assigned, so
	 * implementations should not depend on their own instance fields.
	 */
	private ValueWriter valueWriter = createWriter(formatter);

	public boolean supportsFeature() {
		return AppLicense.hasFeature(getContext());
	}

	public boolean checkFeature(Shell parent) {
		return AppLicense.requireFeature(parent, getContext());
	}

	protected void appendText(String s) {
		formatter.appendTo(buffer, s);
	}

	protected void appendLine(String s) {
		formatter.appendTo(buffer, s);
		// The newline goes through appendTo, which turns it into startNewLine, so deferred text is
		// flushed first and the next line is indented.
		formatter.appendTo(buffer, "\n");
	}

	protected void addImport(String s) { formatter.addImport(s); }
	protected void addInterface(String s) { formatter.addInterface(s); }

	protected void pushIndent() {
		formatter.increaseIndent();
	}

	protected void popIndent() {
		formatter.decreaseIndent();
	}

	protected void flushLine() {
		formatter.startNewLine(buffer);
	}

	protected int getLineNumber() { return formatter.getLineNumber(); }
	protected String getNewLine() { return formatter.lineSeparator(); }

	// Applies the given function to each sorted import, one result per line
	protected String formatEach(Function f) { return formatter.getImports()
				.reduce("", (s, imp) -> s + (String)f.apply(imp) + formatter.lineSeparator()); }

	protected Stream<String> getInterfaces() { return formatter.getInterfaces(); }

	/**
	 * Only the text is reset. Line number, indentation and the collected imports and interfaces
	 * stay in the formatter, so a generator instance keeps them across drains.
	 */
	protected String drain() {
		String out = buffer.toString();
		buffer.setLength(0);
		return out;
	}

	protected void writeValue(Object value) {
		valueWriter.write(value, buffer, ValueFormat.NONE);
	}

	protected void writeValue(Object value, ValueFormat vf) {
		valueWriter.write(value, buffer, vf);
	}

	protected void writeGeneratedComment(String comment) {
		appendText(comment + " Created with DataDesk, the IDE for MongoDB - https://datadesk.example/");
		flushLine();
	}

	/**
	 * locale is always put, even when null, and every other option is added only when set. For
	 * example, locale "en" with strength SECONDARY gives {locale: "en", strength: 2}.
	 */
	protected static BasicDBObject buildCollationOptions(Collation collation) {
		BasicDBObject options = new BasicDBObject();
		options.put("locale", collation.getLocale());
		if(collation.getCaseLevel() != null) {
			options.put("caseLevel", collation.getCaseLevel());
		}
		if(collation.getCaseFirst() != null) {
			options.put("caseFirst", collation.getCaseFirst().getValue());
		}
		if(collation.getStrength() != null) {
			options.put("strength", collation.getStrength().getIntRepresentation());
		}
		if(collation.getNumericOrdering() != null) {
			options.put("numericOrdering", collation.getNumericOrdering());
		}
		if(collation.getAlternate() != null) {
			options.put("alternate", collation.getAlternate().getValue());
		}
		if(collation.getMaxVariable() != null) {
			options.put("maxVariable", collation.getMaxVariable().getValue());
		}
		if(collation.getNormalization() != null) {
			options.put("normalization", collation.getNormalization());
		}
		if(collation.getBackwards() != null) {
			options.put("backwards", collation.getBackwards());
		}
		return options;
	}
}
