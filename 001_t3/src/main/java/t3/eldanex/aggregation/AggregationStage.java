/*
 * Lists the aggregation stages the pipeline editor offers. Each holds its operator name,
 * description, lowest server version as a major and minor pair, whether it runs without a
 * collection, and a starting template with a caret offset into it. getCompatibleOperators filters
 * the stages in declaration order by server version and by whether a collection is targeted.
 * fromOperatorName maps stored text back to a stage, and isTemplateDescription tells an untouched
 * template from edited text.
 */
package t3.eldanex.aggregation;

import java.util.ArrayList;
import java.util.List;

import t3.utils.TextUtils;
import t3.utils.connman.version.ServerVersion;

/**
 * The aggregation pipeline stages the editor knows: each with its operator name, a short definition,
 * the server version that introduced it and the template a new stage of this kind starts with. The
 * template's cursor position is where the caret goes when the template is shown.
 */
public enum AggregationStage
{
	/**
	 * The cursor position is a character offset into the template. In "{\n    \n}", offset 6 falls
	 * after the opening brace, the newline and four spaces, so the caret lands on the indented
	 * empty line.
	 */
	ADDFIELDS("$addFields", "Adds new fields to documents.", 3, 4, false, "{\n    \n}", 6),
	/**
	 * Offset 15 skips "{", the newline, four spaces and "groupBy: ", placing the caret where the
	 * groupBy expression goes.
	 */
	BUCKET("$bucket", "Categorizes incoming documents into groups, called buckets, based on a specified expression and bucket boundaries.", 3, 4, false,
			"{\n    groupBy: ,\n    boundaries: [ ],\n    default: \"Other\",\n    output: { \"count\": { $sum: 1 } }\n}", 15),
	BUCKETAUTO("$bucketAuto", "Categorizes incoming documents into a specific number of groups, called buckets, based on a specified expression.", 3, 4, false,
			"{\n    groupBy: ,\n    buckets: ,\n    output: { \"count\": { $sum: 1 } }\n}", 15),
	COLLSTATS("$collStats", "Returns statistics regarding a collection or view.", 3, 4, false, "{\n    latencyStats: { histograms: true },\n    storageStats: {}\n}", 6),
	COUNT("$count", "Returns a count of the number of documents at this stage of the aggregation pipeline.", 3, 4, false, "\"count\"", 1),
	/**
	 * One of two stages marked database-level, with LISTLOCALSESSIONS; getCompatibleOperators
	 * leaves it out whenever a collection name is given.
	 */
	CURRENTOP("$currentOp", "Returns information on active and/or dormant operations for the MongoDB deployment.", 3, 6, true, "{\n    allUsers: true,\n    idleConnections: false\n}", 6),
	FACET("$facet", "Processes multiple aggregation pipelines within a single stage on the same set of input documents.", 3, 4, false, "{\n    \n}", 6),
	GEONEAR("$geoNear", "Returns an ordered stream of documents based on the proximity to a geospatial point.", 2, 4, false,
			"{\n    near: { type: \"Point\", coordinates: [ , ] },\n    distanceField: \"distance\",\n    spherical: true\n}", 6),
	/**
	 * Offset 13 sits between the empty quotes after "from: ", the first field to fill in; LOOKUP,
	 * MERGE, UNIONWITH and UNWIND use the same offset for their first quoted field.
	 */
	GRAPHLOOKUP("$graphLookup", "Performs a recursive search on a collection.", 3, 4, false,
			"{\n    from: \"\",\n    startWith: ,\n    connectFromField: \"\",\n    connectToField: \"\",\n    as: \"\"\n}", 13),
	/**
	 * Offset 11 follows "_id: ", just before the comma, where the group key expression goes.
	 */
	GROUP("$group", "Groups input documents by a specified identifier expression and applies the accumulator expression(s), if specified, to each group.", 2, 2, false,
			"{\n    _id: ,\n}", 11),
	INDEXSTATS("$indexStats", "Returns statistics regarding the use of each index for the collection.", 3, 2, false, "{\n    \n}", 6),
	/**
	 * For scalar templates the offset can be the end of the text: 3 after "100" here, and 1 after
	 * "0" in SKIP.
	 */
	LIMIT("$limit", "Passes the first n documents unmodified to the pipeline where n is the specified limit.", 2, 2, false, "100", 3),
	LISTLOCALSESSIONS("$listLocalSessions", "Lists all active sessions recently in use on the currently connected mongos or mongod instance.", 3, 6, true,
			"{\n    allUsers: true\n}", 6),
	LISTSESSIONS("$listSessions", "Lists all sessions that have been active long enough to propagate to the system.sessions collection.", 3, 6, false,
			"{\n    allUsers: true\n}", 6),
	LOOKUP("$lookup", "Performs a left outer join to another collection in the same database.", 3, 2, false,
			"{\n    from: \"\",\n    localField: \"\",\n    foreignField: \"\",\n    as: \"\"\n}", 13),
	MATCH("$match", "Filters the document stream to allow only matching documents to pass unmodified into the next pipeline stage.", 2, 2, false, "{\n    \n}", 6),
	MERGE("$merge", "Writes the resulting documents of the aggregation pipeline to a collection.", 4, 2, false,
			"{\n    into: \"\",\n    whenMatched: \"merge\",\n    whenNotMatched: \"insert\"\n}", 13),
	/**
	 * Offset 1 of the two-quote template puts the caret between the quotes; SORTBYCOUNT uses the
	 * same.
	 */
	OUT("$out", "Writes the resulting documents of the aggregation pipeline to a collection. It must be the last stage in the pipeline.", 2, 6, false, "\"\"", 1),
	PLANCACHESTATS("$planCacheStats", "Returns plan cache information for a collection.", 4, 2, false, "{\n    \n}", 6),
	PROJECT("$project", "Reshapes each document in the stream, such as by adding new fields or removing existing fields.", 2, 2, false, "{\n    \n}", 6),
	/**
	 * Offset 27 counts "{", the newline, four spaces, "$cond: {", the newline, eight spaces and
	 * "if: ", landing on the condition just before its comma.
	 */
	REDACT("$redact", "Reshapes each document in the stream by restricting the content for each document based on information stored in the documents themselves.", 2, 6, false,
			"{\n    $cond: {\n        if: ,\n        then: \"$$DESCEND\",\n        else: \"$$PRUNE\"\n    }\n}", 27),
	REPLACEROOT("$replaceRoot", "Replaces a document with the specified embedded document.", 3, 4, false, "{\n    newRoot: \n}", 15),
	REPLACEWITH("$replaceWith", "Replaces a document with the specified embedded document.", 4, 2, false, "{\n    \n}", 6),
	/**
	 * Offset 12 lands on the "1" of the sample size 100, right after "size: ".
	 */
	SAMPLE("$sample", "Randomly selects the specified number of documents from its input.", 3, 2, false, "{\n    size: 100\n}", 12),
	SET("$set", "Adds new fields to documents.", 4, 2, false, "{\n    \n}", 6),
	SKIP("$skip", "Skips the first n documents where n is the specified skip number and passes the remaining documents unmodified to the pipeline.", 2, 2, false, "0", 1),
	SORT("$sort", "Reorders the document stream by a specified sort key.", 2, 2, false, "{\n    \n}", 6),
	SORTBYCOUNT("$sortByCount", "Groups incoming documents based on the value of a specified expression, then computes the count of documents in each distinct group.", 3, 4, false, "\"\"", 1),
	UNIONWITH("$unionWith", "Performs a union of two collections.", 4, 4, false, "{\n    coll: \"\",\n    pipeline: [ ]\n}", 13),
	UNSET("$unset", "Removes fields from documents.", 4, 2, false, "[ ]", 2),
	UNWIND("$unwind", "Deconstructs an array field from the input documents to output a document for each element.", 2, 2, false,
			"{\n    path: \"\",\n    preserveNullAndEmptyArrays: false\n}", 13);

	private final String  operatorName;
	private final String  definition;
	private final int     minMajor;
	private final int     minMinor;
	/** Runs on a database (no collection), e.g. $currentOp on admin. */
	private final boolean databaseStage;
	private final String  template;
	private final int     cursorPosition;

	AggregationStage(String operatorName, String definition, int minMajor, int minMinor, boolean databaseStage, String template,
			int cursorPosition)
	{
		this.operatorName = operatorName;
		this.definition = definition;
		this.minMajor = minMajor;
		this.minMinor = minMinor;
		this.databaseStage = databaseStage;
		this.template = template;
		this.cursorPosition = cursorPosition;
	}

	public String getOperatorName()
	{
		return this.operatorName;
	}

	public String getDefinition()
	{
		return this.definition;
	}

	public int getCursorPosition()
	{
		return this.cursorPosition;
	}

	public ServerVersion getMinMongoServerVersion()
	{
		// Built from the two ints each constant declares; INDEXSTATS, for example, gives
		// ServerVersion.of(3, 2).
		return ServerVersion.of(this.minMajor, this.minMinor);
	}

	/** True when the given server is older than the version that introduced this stage. */
	public boolean isInCompatibleVersion(ServerVersion version)
	{
		// A null version reads as compatible, so when the server version is unknown no stage is
		// filtered out by version.
		return version != null && !version.isAtLeast(getMinMongoServerVersion());
	}

	/** The text a new stage of this kind starts with. */
	public String getTemplateDescription(ServerVersion version, String databaseName, String collectionName)
	{
		return this.template;
	}

	/** True when the definition is this stage's template, untouched but for whitespace. */
	public boolean isTemplateDescription(String definition)
	{
		return TextUtils.normalizeWhitespace(this.template).equals(TextUtils.normalizeWhitespace(definition));
	}

	/** The stage with the given operator name ("$match"), or null when there is none. */
	public static AggregationStage fromOperatorName(String operatorName)
	{
		// A linear scan over all constants using exact, case-sensitive String.equals; a null name
		// matches nothing and also yields null.
		for (AggregationStage stage : values())
		{
			if (stage.operatorName.equals(operatorName))
				return stage;
		}
		return null;
	}

	/**
	 * The stages the given server can run on the given target: a database-level stage ($currentOp)
	 * only when no collection is given.
	 */
	public static List<AggregationStage> getCompatibleOperators(ServerVersion version, String databaseName, String collectionName)
	{
		// A null or empty collection name means the target is the database. Database admin with
		// collection "" keeps CURRENTOP, while a collection named orders drops CURRENTOP and
		// LISTLOCALSESSIONS.
		final boolean onDatabase = collectionName == null || collectionName.isEmpty();
		final List<AggregationStage> result = new ArrayList<>();
		for (AggregationStage stage : values())
		{
			// A 3.4 server skips stages whose declared minimum is 4.2, such as MERGE and SET.
			if (stage.isInCompatibleVersion(version))
				continue;
			// Only database-level stages are skipped for a collection target; collection stages
			// stay in the list when no collection is given.
			if (stage.databaseStage && !onDatabase)
				continue;
			result.add(stage);
		}
		return result;
	}
}
