/*
 * Renders find and aggregate calls as mongo shell script text. buildFindQuery writes find with a
 * filter and an optional projection, then chains sort, skip and limit when they are given.
 * buildAggregateQuery writes each pipeline stage on its own line through
 * DocumentConverter.stageValueToString and appends the options text that formatOptions produces.
 * formatOptions writes allowDiskUse and collation fields, tab-indented relative to a given level,
 * and formatTopLevelOptions calls it at level zero.
 */
package t3.utils;

import com.mongodb.AggregationOptions;
import com.mongodb.client.model.Collation;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;

/**
 * Formatting nuances:
 *
 * 1. Always use quoting around the collection name, even if it is not needed.
 *
 * 2. Indentation is by one tab. No option for spaces in place of tabs is provided.
 *
 */
public class MongoShellFormatter {

	private MongoShellFormatter() {}

	public static String buildFindQuery(String collectionName,
			String findQuery, String fieldsQuery, String sortQuery,
			int skipCount, int limitCount) {

		StringBuilder sb = new StringBuilder();
		sb.append("db");
		// The collection name is escaped before it is placed inside the double quotes.
		sb.append(".getCollection(\"" + MongoStrings.escape(collectionName) + "\")");
		sb.append(".find(");

		// A blank filter becomes an empty document, so find always gets a first argument. For
		// example, a blank filter and a blank projection produce find(\n\t{}\n)\n.
		if (MongoStrings.isBlank(findQuery)) {
			sb.append("\n\t{}");
		} else {
			sb.append("\n\t" + findQuery.trim());
		}

		// The closing parenthesis and newline are written in both branches, so the chained calls
		// below always start on a new line.
		if (MongoStrings.isBlank(fieldsQuery)) {
			sb.append("\n)\n");
		} else {
			sb.append(",\n\t" + fieldsQuery.trim());
			sb.append("\n)\n");
		}

		// The sort text is not trimmed, unlike the filter and projection.
		if (!MongoStrings.isBlank(sortQuery)) {
			// Chain the sort selection after the find()
			sb.append(String.format(".sort( %s )%n", sortQuery));
		}

		// Only positive counts are written, so zero or a negative value leaves out skip or limit.
		// The sort and skip lines end with %n, the platform line separator, while the limit line
		// has no newline after it.
		if (skipCount > 0) {
			sb.append(String.format(".skip( %d )%n", skipCount));
		}
		if (limitCount > 0) {
			sb.append(String.format(".limit( %d )", limitCount));
		}
		return sb.toString();
	}

	public static String buildAggregateQuery(final String collectionName,
			final List pipeline, final AggregationOptions options) {

		StringBuilder sb = new StringBuilder();
		// pipeline must not be null, because isEmpty is called on it directly.
		final boolean noPipelineStages = pipeline.isEmpty();
		boolean noOptions = options == null;

		String optionsString = "";
		if (options != null) {
			optionsString = formatOptions(options, 1);
			// formatOptions always writes the opening and closing braces, so any non-null options
			// make noOptions false here, even with no allowDiskUse and no collation.
			noOptions = optionsString.isEmpty() || MongoStrings.isBlank(optionsString);
		}
		// An empty pipeline with null options collapses to one line, such as
		// db.getCollection("c").aggregate();.
		boolean singleLine = noPipelineStages && noOptions;
		sb.append("db.getCollection(\"" + MongoStrings.escape(collectionName) + "\")");
		sb.append(".aggregate(" + ((singleLine) ? "" : "\n"));
		sb.append((noPipelineStages ? "" : "\t[\n"));

		ArrayList stageStrings = new ArrayList();

		pipeline.forEach(s -> {
			Document doc = (Document) s;
			// The first key of each stage document is taken as the stage operator. An element that
			// is not a Document throws ClassCastException, and an empty document throws
			// NoSuchElementException.
			String pipelineStageName = doc.keySet().iterator().next();
			Object result = t3.utils.DocumentConverter.stageValueToString(doc, pipelineStageName);
			stageStrings.add("\t\t{ " + pipelineStageName + ": " + result + " }");
		});

		// Joining with ",\n" puts commas between stages but not after the last one.
		sb.append(String.join(",\n", stageStrings));

		sb.append((noPipelineStages ? "" : "\n\t] "));
		// The comma between the pipeline array and the options is written only when both are
		// present.
		sb.append((noPipelineStages || noOptions ? "" : ",\n"));
		sb.append((noOptions ? "" : optionsString));
		sb.append((singleLine ? "" : "\n"));
		sb.append(");");

		return sb.toString();
	}

	private static String tabs(int level){
		return "\t".repeat(level);
	}

	/**
	 * Formats the options as a shell document indented by the given level.
	 */
	public static String formatOptions(AggregationOptions options, int parentLevel) {
		StringBuilder sb = new StringBuilder();
		// For example, at parentLevel 1 with allowDiskUse true and no collation, the result is
		// "\t{\n\t\tallowDiskUse : true,\n\t}".
		sb.append(tabs(parentLevel) + "{\n");
		// A null allowDiskUse counts as false, and only a true value is written.
		if (Optional.ofNullable(options.getAllowDiskUse()).orElse(false)){
			sb.append(tabs(parentLevel + 1) + "allowDiskUse : true,\n");			
		}
		Collation collation = options.getCollation();
		StringBuilder collationString = new StringBuilder();
		if (collation != null){
			// Each collation field that is not null goes on its own line at parentLevel + 2 and
			// ends with a comma, including the last one.
			Optional.ofNullable(collation.getLocale()).ifPresent(
					value -> collationString.append("\n" + tabs(parentLevel +2) + "locale: \"" + value + "\","));
			// Strength is written as its integer form. caseFirst, alternate and maxVariable are
			// written as quoted getValue strings, and the remaining fields are written unquoted.
			Optional.ofNullable(collation.getStrength()).ifPresent(
					v -> collationString.append("\n" + tabs(parentLevel +2) + "strength: " + v.getIntRepresentation() + ","));
			Optional.ofNullable(collation.getCaseLevel()).ifPresent(
					value -> collationString.append("\n" + tabs(parentLevel +2) + "caseLevel: " + value + ","));
			Optional.ofNullable(collation.getCaseFirst()).ifPresent(
					value -> collationString.append("\n" + tabs(parentLevel +2) + "caseFirst: \"" + value.getValue() + "\","));
			Optional.ofNullable(collation.getNumericOrdering()).ifPresent(
					value -> collationString.append("\n" + tabs(parentLevel +2) + "numericOrdering: " + value + ","));
			Optional.ofNullable(collation.getAlternate()).ifPresent(
					value -> collationString.append("\n" + tabs(parentLevel +2) + "alternate: \"" + value.getValue() + "\","));
			Optional.ofNullable(collation.getMaxVariable()).ifPresent(
					value -> collationString.append("\n" + tabs(parentLevel +2) + "maxVariable: \"" + value.getValue() + "\","));
			Optional.ofNullable(collation.getBackwards()).ifPresent(
					value -> collationString.append("\n" + tabs(parentLevel +2) + "backwards: " + value + ","));
			Optional.ofNullable(collation.getNormalization()).ifPresent(
					value -> collationString.append("\n" + tabs(parentLevel +2) + "normalization: " + value + ","));
			// The collation body begins directly after "{", and each field adds its own leading
			// newline.
			sb.append(tabs(parentLevel + 1) + String.format("collation: {%s", collationString) + "\n");
			sb.append(tabs(parentLevel + 1) + "}\n");
		}
		sb.append(tabs(parentLevel) + "}");

		return sb.toString();
	}

	/**
	 * Formats the options without indentation.
	 */
	public static String formatTopLevelOptions(AggregationOptions options) {
		// Level zero means the outer braces are not indented, and the fields inside are indented
		// by one tab.
		return formatOptions(options, 0);
	}


}
