package t3.utils.mongo.schema;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.eldanex.aggregation.AggregationStage;
import t3.utils.EnvironmentElement;
import t3.utils.GloConst;
import t3.utils.m.console.HoverKind;

public class ShellCompletions
{
	private static Document describe(final String definition)
	{
		return buildDocument(null, HoverKind.DESCRIPTION, definition);
	}

	// First argument is the documentation link, followed by (kind, text) pairs
	private static Document buildDocument(final Object... args)
	{
		String link = (String) args[0];

		List<Document> list = new ArrayList<>();
		for (int i = 1; i < args.length; i += 2)
		{
			final HoverKind kind = (HoverKind) args[i];
			final String value = (String) args[i + 1];

			list.add(new Document().append("type", kind.toString()).append("value", value));
		}

		return new Document().append("link", link).append("elements", list);
	}

	private static EnvironmentElement operatorItem(final AggregationStage stage)
	{
		return new EnvironmentElement(stage.getOperatorName(), "operator", ShellCompletions.describe(stage.getDefinition()));
	}

	public static final ImmutableList SHELL_HELPERS;

	public static final ImmutableList BSON_CONSTRUCTORS;

	public static final ImmutableList OPERATORS;

	public static final ImmutableMap MEMBERS_BY_TYPE;

	public static final ImmutableList DATABASE_METHODS;

	public static final ImmutableMap ROOT_MEMBERS;

	static
	{

		SHELL_HELPERS = ImmutableList.of(
			new EnvironmentElement("help", "shell-helper", ""),
			new EnvironmentElement("show ", "shell-helper", ""),
			new EnvironmentElement("it", "shell-helper", ""),
			new EnvironmentElement("exit", "shell-helper", ""),
			new EnvironmentElement("help admin", "shell-helper", ""),
			new EnvironmentElement("help connect", "shell-helper", ""),
			new EnvironmentElement("help keys", "shell-helper", ""),
			new EnvironmentElement("help misc", "shell-helper", ""),
			new EnvironmentElement("help mr", "shell-helper", ""),
			new EnvironmentElement("show dbs", "shell-helper", ""),
			new EnvironmentElement("show collections", "shell-helper", ""),
			new EnvironmentElement("show users", "shell-helper", ""),
			new EnvironmentElement("show profile", "shell-helper", ""),
			new EnvironmentElement("show logs", "shell-helper", ""),
			new EnvironmentElement("show log", "shell-helper", ""),
			new EnvironmentElement("use <database-name>", "shell-helper", "")
		);

		BSON_CONSTRUCTORS = ImmutableList.of(
			new EnvironmentElement("ObjectId", "function", "ObjectId(text?)"),
			new EnvironmentElement("BinData", "function", "BinData(type, base64)"),
			new EnvironmentElement("Date", "function", "Date(text?)"),
			new EnvironmentElement("DBRef", "function", "DBRef(ref, id, db?)"),
			new EnvironmentElement("Code", "function", "Code(script?)"),
			new EnvironmentElement("NumberInt", "function", "NumberInt(number?)"),
			new EnvironmentElement("NumberLong", "function", "NumberLong(number?)"),
			new EnvironmentElement("NumberDecimal", "function", "NumberDecimal(number?)"),
			new EnvironmentElement("Timestamp", "function", "Timestamp(time?, offset?)"),
			new EnvironmentElement("MinKey", "function", "MinKey()"),
			new EnvironmentElement("MaxKey", "function", "MaxKey()")
		);

		OPERATORS = ImmutableList.of(
			new EnvironmentElement("$eq", "operator", describe("Matches values that are equal to a specified value.")),
			new EnvironmentElement("$gt", "operator", describe("Matches values that are greater than a specified value.")),
			new EnvironmentElement("$gte", "operator", describe("Matches values that are greater than or equal to a specified value.")),
			new EnvironmentElement("$in", "operator", describe("Matches any of the values specified in an array.")),
			new EnvironmentElement("$lt", "operator", describe("Matches values that are less than a specified value.")),
			new EnvironmentElement("$lte", "operator", describe("Matches values that are less than or equal to a specified value.")),
			new EnvironmentElement("$ne", "operator", describe("Matches all values that are not equal to a specified value.")),
			new EnvironmentElement("$nin", "operator", describe("Matches none of the values specified in an array.")),

			new EnvironmentElement("$and", "operator", describe("Joins query clauses with a logical AND returns all documents that match the conditions of both clauses.")),
			new EnvironmentElement("$not", "operator", describe("Inverts the effect of a query expression and returns documents that do not match the query expression.")),
			new EnvironmentElement("$nor", "operator", describe("Joins query clauses with a logical NOR returns all documents that fail to match both clauses.")),
			new EnvironmentElement("$or", "operator", describe("Joins query clauses with a logical OR returns all documents that match the conditions of either clause.")),

			new EnvironmentElement("$exists", "operator", describe("Matches documents that have the specified field.")),
			new EnvironmentElement("$type", "operator", describe("Selects documents if a field is of the specified type.")),
			new EnvironmentElement("$expr", "operator", describe("Allows use of aggregation expressions within the query language.")),
			new EnvironmentElement("$jsonSchema", "operator", describe("Validate documents against the given JSON Schema.")),
			new EnvironmentElement("$mod", "operator", describe("Performs a modulo operation on the value of a field and selects documents with a specified result.")),
			new EnvironmentElement("$regex", "operator", describe("Selects documents where values match a specified regular expression.")),
			new EnvironmentElement("$text", "operator", describe("Performs text search.")),
			new EnvironmentElement("$where", "operator", describe("Matches documents that satisfy a JavaScript expression.")),

			new EnvironmentElement("$search", "operator", describe("A string of terms that MongoDB parses and uses to query the text index.")),
			new EnvironmentElement("$language", "operator", describe("The language that determines the list of stop words for the search and the rules for the stemmer and tokenizer.")),
			new EnvironmentElement("$diacriticSensitive", "operator", describe("A boolean flag to enable or disable diacritic sensitive search against version 3 text indexes.")),
			new EnvironmentElement("$caseSensitive", "operator", describe("A boolean flag to enable or disable case sensitive search.")),

			new EnvironmentElement("$geoIntersects", "operator", describe("Selects geometries that intersect with a GeoJSON geometry. The 2dsphere index supports $geoIntersects.")),
			new EnvironmentElement("$geoWithin", "operator", describe("Selects geometries within a bounding GeoJSON geometry. The 2dsphere and 2d indexes support $geoWithin.")),
			new EnvironmentElement("$near", "operator", describe("Returns geospatial objects in proximity to a point. Requires a geospatial index. The 2dsphere and 2d indexes support $near.")),
			new EnvironmentElement("$nearSphere", "operator", describe("Returns geospatial objects in proximity to a point on a sphere. Requires a geospatial index. The 2dsphere and 2d indexes support $nearSphere.")),

			new EnvironmentElement("$all", "operator", describe("Matches arrays that contain all elements specified in the query.")),
			new EnvironmentElement("$elemMatch", "operator", describe("Selects documents if element in the array field matches all the specified $elemMatch conditions.")),
			new EnvironmentElement("$size", "operator", describe("Selects documents if the array field is a specified size.")),

			new EnvironmentElement("$bitsAllClear", "operator", describe("Matches numeric or binary values in which a set of bit positions all have a value of 0.")),
			new EnvironmentElement("$bitsAllSet", "operator", describe("Matches numeric or binary values in which a set of bit positions all have a value of 1.")),
			new EnvironmentElement("$bitsAnyClear", "operator", describe("Matches numeric or binary values in which any bit from a set of bit positions has a value of 0.")),
			new EnvironmentElement("$bitsAnySet", "operator", describe("Matches numeric or binary values in which any bit from a set of bit positions has a value of 1.")),

			new EnvironmentElement("$comment", "operator", describe("Adds a comment to a query predicate.")),

			new EnvironmentElement("$", "operator", describe("Projects the first element in an array that matches the query condition.")),
			new EnvironmentElement("$elemMatch", "operator", describe("Projects the first element in an array that matches the specified $elemMatch condition.")),
			new EnvironmentElement("$meta", "operator", describe("Projects the document’s score assigned during $text operation.")),
			new EnvironmentElement("$slice", "operator", describe("Limits the number of elements projected from an array. Supports skip and limit slices.")),

			new EnvironmentElement("$currentDate", "operator", describe("Sets the value of a field to current date, either as a Date or a Timestamp.")),
			new EnvironmentElement("$inc", "operator", describe("Increments the value of the field by the specified amount.")),
			new EnvironmentElement("$min", "operator", describe("Only updates the field if the specified value is less than the existing field value.")),
			new EnvironmentElement("$max", "operator", describe("Only updates the field if the specified value is greater than the existing field value.")),
			new EnvironmentElement("$mul", "operator", describe("Multiplies the value of the field by the specified amount.")),
			new EnvironmentElement("$rename", "operator", describe("Renames a field.")),
			new EnvironmentElement("$set", "operator", describe("Sets the value of a field in a document.")),
			new EnvironmentElement("$setOnInsert", "operator", describe("Sets the value of a field if an update results in an insert of a document.")),
			new EnvironmentElement("$unset", "operator", describe("Removes the specified field from a document.")),

			new EnvironmentElement("$[]", "operator", describe("Acts as a placeholder to update all elements in an array for the documents that match the query condition.")),
			new EnvironmentElement("$addToSet", "operator", describe("Adds elements to an array only if they do not already exist in the set.")),
			new EnvironmentElement("$pop", "operator", describe("Removes the first or last item of an array.")),
			new EnvironmentElement("$pull", "operator", describe("Removes all array elements that match a specified query.")),
			new EnvironmentElement("$push", "operator", describe("Adds an item to an array.")),
			new EnvironmentElement("$pullAll", "operator", describe("Removes all matching values from an array.")),
			new EnvironmentElement("$each", "operator", describe("Modifies the $push and $addToSet operators to append multiple items for array updates.")),
			new EnvironmentElement("$position", "operator", describe("Modifies the $push operator to specify the position in the array to add elements.")),
			new EnvironmentElement("$slice", "operator", describe("Modifies the $push operator to limit the size of updated arrays.")),
			new EnvironmentElement("$sort", "operator", describe("Modifies the $push operator to reorder documents stored in an array.")),

			new EnvironmentElement("$bit", "operator", describe("Performs bitwise AND, OR, and XOR updates of integer values.")),
			new EnvironmentElement("$isolated", "operator", describe("Prevents a write operation that affects multiple documents from yielding to other reads or writes once the first document is written.")),

			operatorItem(AggregationStage.ADDFIELDS),
			operatorItem(AggregationStage.BUCKET),
			operatorItem(AggregationStage.BUCKETAUTO),
			operatorItem(AggregationStage.COLLSTATS),
			operatorItem(AggregationStage.COUNT),
			operatorItem(AggregationStage.CURRENTOP),
			operatorItem(AggregationStage.FACET),
			operatorItem(AggregationStage.GEONEAR),
			operatorItem(AggregationStage.GRAPHLOOKUP),
			operatorItem(AggregationStage.GROUP),
			operatorItem(AggregationStage.INDEXSTATS),
			operatorItem(AggregationStage.LIMIT),
			operatorItem(AggregationStage.LISTLOCALSESSIONS),
			operatorItem(AggregationStage.LISTSESSIONS),
			operatorItem(AggregationStage.LOOKUP),
			operatorItem(AggregationStage.MATCH),
			operatorItem(AggregationStage.MERGE),
			operatorItem(AggregationStage.OUT),
			operatorItem(AggregationStage.PLANCACHESTATS),
			operatorItem(AggregationStage.PROJECT),
			operatorItem(AggregationStage.REDACT),
			operatorItem(AggregationStage.REPLACEROOT),
			operatorItem(AggregationStage.REPLACEWITH),
			operatorItem(AggregationStage.SAMPLE),
			operatorItem(AggregationStage.SET),
			operatorItem(AggregationStage.SKIP),
			operatorItem(AggregationStage.SORT),
			operatorItem(AggregationStage.SORTBYCOUNT),
			operatorItem(AggregationStage.UNIONWITH),
			operatorItem(AggregationStage.UNSET),
			operatorItem(AggregationStage.UNWIND),

			new EnvironmentElement("$and", "operator", describe("Returns true only when all its expressions evaluate to true. Accepts any number of argument expressions.")),
			new EnvironmentElement("$or", "operator", describe("Returns true when any of its expressions evaluates to true. Accepts any number of argument expressions.")),
			new EnvironmentElement("$not", "operator", describe("Returns the boolean value that is the opposite of its argument expression. Accepts a single argument expression.")),

			new EnvironmentElement("$setEquals", "operator", describe("Returns true if the input sets have the same distinct elements. Accepts two or more argument expressions.")),
			new EnvironmentElement("$setIntersection", "operator", describe("Returns a set with elements that appear in all of the input sets. Accepts any number of argument expressions.")),
			new EnvironmentElement("$setUnion", "operator", describe("Returns a set with elements that appear in any of the input sets. Accepts any number of argument expressions.")),
			new EnvironmentElement("$setDifference", "operator", describe("Returns a set with elements that appear in the first set but not in the second set; i.e. performs a relative complement of the second set relative to the first. Accepts exactly two argument expressions.")),
			new EnvironmentElement("$setIsSubset", "operator", describe("Returns true if all elements of the first set appear in the second set, including when the first set equals the second set; i.e. not a strict subset. Accepts exactly two argument expressions.")),
			new EnvironmentElement("$anyElementTrue", "operator", describe("Returns true if any elements of a set evaluate to true; otherwise, returns false. Accepts a single argument expression.")),
			new EnvironmentElement("$allElementsTrue", "operator", describe("Returns true if no element of a set evaluates to false, otherwise, returns false. Accepts a single argument expression.")),

			new EnvironmentElement("$cmp", "operator", describe("Returns 0 if the two values are equivalent, 1 if the first value is greater than the second, and -1 if the first value is less than the second.")),
			new EnvironmentElement("$eq", "operator", describe("Returns true if the values are equivalent.")),
			new EnvironmentElement("$gt", "operator", describe("Returns true if the first value is greater than the second.")),
			new EnvironmentElement("$gte", "operator", describe("Returns true if the first value is greater than or equal to the second.")),
			new EnvironmentElement("$lt", "operator", describe("Returns true if the first value is less than the second.")),
			new EnvironmentElement("$lte", "operator", describe("Returns true if the first value is less than or equal to the second.")),
			new EnvironmentElement("$ne", "operator", describe("Returns true if the values are not equivalent.")),

			new EnvironmentElement("$abs", "operator", describe("Returns the absolute value of a number.")),
			new EnvironmentElement("$add", "operator", describe("Adds numbers to return the sum, or adds numbers and a date to return a new date. If adding numbers and a date, treats the numbers as milliseconds. Accepts any number of argument expressions, but at most, one expression can resolve to a date.")),
			new EnvironmentElement("$ceil", "operator", describe("Returns the smallest integer greater than or equal to the specified number.")),
			new EnvironmentElement("$divide", "operator", describe("Returns the result of dividing the first number by the second. Accepts two argument expressions.")),
			new EnvironmentElement("$exp", "operator", describe("Raises e to the specified exponent.")),
			new EnvironmentElement("$floor", "operator", describe("Returns the largest integer less than or equal to the specified number.")),
			new EnvironmentElement("$ln", "operator", describe("Calculates the natural log of a number.")),
			new EnvironmentElement("$log", "operator", describe("Calculates the log of a number in the specified base.")),
			new EnvironmentElement("$log10", "operator", describe("Calculates the log base 10 of a number.")),
			new EnvironmentElement("$mod", "operator", describe("Returns the remainder of the first number divided by the second. Accepts two argument expressions.")),
			new EnvironmentElement("$multiply", "operator", describe("Multiplies numbers to return the product. Accepts any number of argument expressions.")),
			new EnvironmentElement("$pow", "operator", describe("Raises a number to the specified exponent.")),
			new EnvironmentElement("$sqrt", "operator", describe("Calculates the square root.")),
			new EnvironmentElement("$subtract", "operator", describe("Returns the result of subtracting the second value from the first. If the two values are numbers, return the difference. If the two values are dates, return the difference in milliseconds. If the two values are a date and a number in milliseconds, return the resulting date. Accepts two argument expressions. If the two values are a date and a number, specify the date argument first as it is not meaningful to subtract a date from a number.")),
			new EnvironmentElement("$trunc", "operator", describe("Truncates a number to its integer.")),

			new EnvironmentElement("$concat", "operator", describe("Concatenates any number of strings.")),
			new EnvironmentElement("$indexOfBytes", "operator", describe("Searches a string for an occurence of a substring and returns the UTF-8 byte index of the first occurence. If the substring is not found, returns -1.")),
			new EnvironmentElement("$indexOfCP", "operator", describe("Searches a string for an occurence of a substring and returns the UTF-8 code point index of the first occurence. If the substring is not found, returns -1.")),
			new EnvironmentElement("$ltrim", "operator", describe("Removes whitespace or the specified characters from the beginning of a string.")),
			new EnvironmentElement("$rtrim", "operator", describe("Removes whitespace or the specified characters from the end of a string.")),
			new EnvironmentElement("$split", "operator", describe("Splits a string into substrings based on a delimiter. Returns an array of substrings. If the delimiter is not found within the string, returns an array containing the original string.")),
			new EnvironmentElement("$strLenBytes", "operator", describe("Returns the number of UTF-8 encoded bytes in a string.")),
			new EnvironmentElement("$strLenCP", "operator", describe("Returns the number of UTF-8 code points in a string.")),
			new EnvironmentElement("$strcasecmp", "operator", describe("Performs case-insensitive string comparison and returns: 0 if two strings are equivalent, 1 if the first string is greater than the second, and -1 if the first string is less than the second.")),
			new EnvironmentElement("$substr", "operator", describe("Deprecated. Use $substrBytes or $substrCP.")),
			new EnvironmentElement("$substrBytes", "operator", describe("Returns the substring of a string. Starts with the character at the specified UTF-8 byte index (zero-based) in the string and continues for the specified number of bytes.")),
			new EnvironmentElement("$substrCP", "operator", describe("Returns the substring of a string. Starts with the character at the specified UTF-8 code point (CP) index (zero-based) in the string and continues for the number of code points specified.")),
			new EnvironmentElement("$toLower", "operator", describe("Converts a string to lowercase. Accepts a single argument expression.")),
			new EnvironmentElement("$toString", "operator", describe("Converts value to a string.")),
			new EnvironmentElement("$trim", "operator", describe("Removes whitespace or the specified characters from the beginning and end of a string. New in version 4.0.")),
			new EnvironmentElement("$toUpper", "operator", describe("Converts a string to uppercase. Accepts a single argument expression.")),

			new EnvironmentElement("$meta", "operator", describe("The $meta projection operator returns for each matching document the metadata (e.g. \"textScore\") associated with the query.")),

			new EnvironmentElement("$arrayElemAt", "operator", describe("Returns the element at the specified array index.")),
			new EnvironmentElement("$arrayToObject", "operator", describe("Converts an array of key value pairs to a document.")),
			new EnvironmentElement("$concatArrays", "operator", describe("Concatenates arrays to return the concatenated array.")),
			new EnvironmentElement("$filter", "operator", describe("Selects a subset of the array to return an array with only the elements that match the filter condition.")),
			new EnvironmentElement("$in", "operator", describe("Returns a boolean indicating whether a specified value is in an array.")),
			new EnvironmentElement("$indexOfArray", "operator", describe("Searches an array for an occurence of a specified value and returns the array index of the first occurence. If the substring is not found, returns -1.")),
			new EnvironmentElement("$isArray", "operator", describe("Determines if the operand is an array. Returns a boolean.")),
			new EnvironmentElement("$map", "operator", describe("Applies a subexpression to each element of an array and returns the array of resulting values in order. Accepts named parameters.")),
			new EnvironmentElement("$range", "operator", describe("Outputs an array containing a sequence of integers according to user-defined inputs.")),
			new EnvironmentElement("$reduce", "operator", describe("Applies an expression to each element in an array and combines them into a single value.")),
			new EnvironmentElement("$reverseArray", "operator", describe("Returns an array with the elements in reverse order.")),
			new EnvironmentElement("$size", "operator", describe("Returns the number of elements in the array. Accepts a single expression as argument.")),
			new EnvironmentElement("$slice", "operator", describe("Returns a subset of an array.")),
			new EnvironmentElement("$zip", "operator", describe("Merge two arrays together.")),
			new EnvironmentElement("$map", "operator", describe("Applies a subexpression to each element of an array and returns the array of resulting values in order. Accepts named parameters.")),

			new EnvironmentElement("$let", "operator", describe("Defines variables for use within the scope of a subexpression and returns the result of the subexpression. Accepts named parameters.")),

			new EnvironmentElement("$literal", "operator", describe("Returns a value without parsing. Use for values that the aggregation pipeline may interpret as an expression.")),

			new EnvironmentElement("$dateFromParts", "operator", describe("Constructs a BSON Date object given the date’s constituent parts.")),
			new EnvironmentElement("$dateFromString", "operator", describe("Converts a date/time string to a date object.")),
			new EnvironmentElement("$dateToParts", "operator", describe("Returns a document containing the constituent parts of a date.")),
			new EnvironmentElement("$dateToString", "operator", describe("Returns the date as a formatted string.")),
			new EnvironmentElement("$dayOfMonth", "operator", describe("Returns the day of the month for a date as a number between 1 and 31.")),
			new EnvironmentElement("$dayOfWeek", "operator", describe("Returns the day of the week for a date as a number between 1 (Sunday) and 7 (Saturday).")),
			new EnvironmentElement("$dayOfYear", "operator", describe("Returns the day of the year for a date as a number between 1 and 366 (leap year).")),
			new EnvironmentElement("$hour", "operator", describe("Returns the hour for a date as a number between 0 and 23.")),
			new EnvironmentElement("$isoDayOfWeek", "operator", describe("Returns the weekday number in ISO 8601 format, ranging from 1 (for Monday) to 7 (for Sunday).")),
			new EnvironmentElement("$isoWeek", "operator", describe("Returns the week number in ISO 8601 format, ranging from 1 to 53. Week numbers start at 1 with the week (Monday through Sunday) that contains the year’s first Thursday.")),
			new EnvironmentElement("$isoWeekYear", "operator", describe("Returns the year number in ISO 8601 format. The year starts with the Monday of week 1 (ISO 8601) and ends with the Sunday of the last week (ISO 8601).")),
			new EnvironmentElement("$millisecond", "operator", describe("Returns the milliseconds of a date as a number between 0 and 999.")),
			new EnvironmentElement("$minute", "operator", describe("Returns the minute for a date as a number between 0 and 59.")),
			new EnvironmentElement("$month", "operator", describe("Returns the month for a date as a number between 1 (January) and 12 (December).")),
			new EnvironmentElement("$second", "operator", describe("Returns the seconds for a date as a number between 0 and 60 (leap seconds).")),
			new EnvironmentElement("$toDate", "operator", describe("Converts value to a Date.")),
			new EnvironmentElement("$week", "operator", describe("Returns the week number for a date as a number between 0 (the partial week that precedes the first Sunday of the year) and 53 (leap year).")),
			new EnvironmentElement("$year", "operator", describe("Returns the year for a date as a number (e.g. 2014).")),

			new EnvironmentElement("$mergeObjects", "operator", describe("Combines multiple documents into a single document. New in version 3.6.")),
			new EnvironmentElement("$objectToArray", "operator", describe("Converts a document to an array of documents representing key-value pairs. New in version 3.6.")),

			new EnvironmentElement("$cond", "operator", describe("A ternary operator that evaluates one expression, and depending on the result, returns the value of one of the other two expressions. Accepts either three expressions in an ordered list or three named parameters.")),
			new EnvironmentElement("$ifNull", "operator", describe("Returns either the non-null result of the first expression or the result of the second expression if the first expression results in a null result. Null result encompasses instances of undefined values or missing fields. Accepts two expressions as arguments. The result of the second expression can be null.")),
			new EnvironmentElement("$type", "operator", describe("Returns a string that specifies the BSON type of the argument.")),

			new EnvironmentElement("$sum", "operator", describe("Returns a sum of numerical values. Ignores non-numeric values. Changed in version 3.2: Available in both $group and $project stages.")),
			new EnvironmentElement("$avg", "operator", describe("Returns an average of numerical values. Ignores non-numeric values. Changed in version 3.2: Available in both $group and $project stages.")),
			new EnvironmentElement("$first", "operator", describe("Returns a value from the first document for each group. Order is only defined if the documents are in a defined order. Available in $group stage only.")),
			new EnvironmentElement("$last", "operator", describe("Returns a value from the last document for each group. Order is only defined if the documents are in a defined order. Available in $group stage only.")),
			new EnvironmentElement("$max", "operator", describe("Returns the highest expression value for each group. Changed in version 3.2: Available in both $group and $project stages.")),
			new EnvironmentElement("$min", "operator", describe("Returns the lowest expression value for each group. Changed in version 3.2: Available in both $group and $project stages.")),
			new EnvironmentElement("$push", "operator", describe("Returns an array of expression values for each group. Available in $group stage only.")),
			new EnvironmentElement("$addToSet", "operator", describe("Returns an array of unique expression values for each group. Order of the array elements is undefined. Available in $group stage only.")),
			new EnvironmentElement("$stdDevPop", "operator", describe("Returns the population standard deviation of the input values. Changed in version 3.2: Available in both $group and $project stages.")),
			new EnvironmentElement("$stdDevSamp", "operator", describe("Returns the sample standard deviation of the input values. Changed in version 3.2: Available in both $group and $project stages.")),

			new EnvironmentElement("$comment", "operator", describe("Adds a comment to the query to identify queries in the database profiler output.")),
			new EnvironmentElement("$explain", "operator", describe("Forces MongoDB to report on query execution plans. See explain().")),
			new EnvironmentElement("$hint", "operator", describe("Forces MongoDB to use a specific index. See hint()")),
			new EnvironmentElement("$maxScan", "operator", describe("Limits the number of documents scanned.")),
			new EnvironmentElement("$max", "operator", describe("Specifies an exclusive upper limit for the index to use in a query. See max().")),
			new EnvironmentElement("$maxTimeMS", "operator", describe("Specifies a cumulative time limit in milliseconds for processing operations on a cursor. See maxTimeMS().")),
			new EnvironmentElement("$min", "operator", describe("Specifies an inclusive lower limit for the index to use in a query. See min().")),
			new EnvironmentElement("$orderby", "operator", describe("Returns a cursor with documents sorted according to a sort specification. See sort().")),
			new EnvironmentElement("$query", "operator", describe("Wraps a query document.")),
			new EnvironmentElement("$returnKey", "operator", describe("Forces the cursor to only return fields included in the index.")),
			new EnvironmentElement("$showDiskLoc", "operator", describe("Modifies the documents returned to include references to the on-disk location of each document.")),
			new EnvironmentElement("$natural", "operator", describe("A special sort order that orders documents using the order of documents on disk.")),

			new EnvironmentElement("$convert", "operator", describe("Converts a value to a specified type.")),
			new EnvironmentElement("$toBool", "operator", describe("Converts value to a boolean.")),
			new EnvironmentElement("$toDate", "operator", describe("Converts value to a Date.")),
			new EnvironmentElement("$toDecimal", "operator", describe("Converts value to a Decimal128.")),
			new EnvironmentElement("$toDouble", "operator", describe("Converts value to a double.")),
			new EnvironmentElement("$toInt", "operator", describe("Converts value to an integer.")),
			new EnvironmentElement("$toLong", "operator", describe("Converts value to a long.")),
			new EnvironmentElement("$toObjectId", "operator", describe("Converts value to an ObjectId."))
			);

		MEMBERS_BY_TYPE = ImmutableMap.
			builder().
			put("collection", ImmutableMap.
				builder().
				put("find", ImmutableSet.of("query-cursor", "prettyable")).
				put("aggregate", ImmutableSet.of("command-cursor", "prettyable")).
				put("explain", ImmutableSet.of("collection_explain")).
				put("getPlanCache", ImmutableSet.of("planCache")).
				put("initializeOrderedBulkOp", ImmutableSet.of("bulk")).
				put("initializeUnorderedBulkOp", ImmutableSet.of("bulk")).
				build()
			).
			put("query-cursor", ImmutableMap.
				builder().
				put("_addSpecial", ImmutableSet.of("query-cursor", "prettyable")).
				put("addOption", ImmutableSet.of("query-cursor", "prettyable")).
				put("batchSize", ImmutableSet.of("query-cursor", "prettyable")).
				put("collation", ImmutableSet.of("query-cursor", "prettyable")).
				put("hint", ImmutableSet.of("query-cursor", "prettyable")).
				put("limit", ImmutableSet.of("query-cursor", "prettyable")).
				put("max", ImmutableSet.of("query-cursor", "prettyable")).
				put("maxScan", ImmutableSet.of("query-cursor", "prettyable")).
				put("maxTimeMS", ImmutableSet.of("query-cursor", "prettyable")).
				put("min", ImmutableSet.of("query-cursor", "prettyable")).
				put("noCursorTimeout", ImmutableSet.of("query-cursor", "prettyable")).
				put("readConcern", ImmutableSet.of("query-cursor", "prettyable")).
				put("readPref", ImmutableSet.of("query-cursor", "prettyable")).
				put("returnKey", ImmutableSet.of("query-cursor", "prettyable")).
				put("showDiskLoc", ImmutableSet.of("query-cursor", "prettyable")).
				put("showRecordId", ImmutableSet.of("query-cursor", "prettyable")).
				put("skip", ImmutableSet.of("query-cursor", "prettyable")).
				put("snapshot", ImmutableSet.of("query-cursor", "prettyable")).
				put("sort", ImmutableSet.of("query-cursor", "prettyable")).
				put("pretty", ImmutableSet.of("query-cursor", "prettyable")).
				put("tailable", ImmutableSet.of("query-cursor", "prettyable")).
				build()
			).
			put("bulk", ImmutableMap.
				builder().
				put("find", ImmutableSet.of("bulk_find")).
				build()
			).
			put("bulk_find", ImmutableMap.
				builder().
				put("upsert", ImmutableSet.of("bulk_find_upsert")).
				build()
			).
			put("database", ImmutableMap.
				builder().
				put("getMongo", ImmutableSet.of("connection")).
				put("getSiblingDB", ImmutableSet.of("database")).
				put("getSisterDB", ImmutableSet.of("database")).
				put("getCollection", ImmutableSet.of("collection")).
				build()
			).
			put("connection", ImmutableMap.
				builder().
				put("getDB", ImmutableSet.of("database")).
				build()
			).
			build();

		DATABASE_METHODS = ImmutableList.of(
			new EnvironmentElement("cloneCollection", "function", 
				"cloneCollection(from, collection, query?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.cloneCollection/",
					HoverKind.DESCRIPTION, "Copies data directly between MongoDB instances.",
					HoverKind.DESCRIPTION, "mongos does not support db.cloneCollection(). db.cloneCollection() cannot be used if the from server has authorization enabled.",
					HoverKind.DESCRIPTION, "This operation copies the profiles collection from the users database on the server at mongodb.example.net. The operation only copies documents that satisfy the query { 'active' : true }.",
					HoverKind.EXAMPLE, "db.cloneCollection('mongodb.example.net:27017', 'users.profile',\n                    { 'active' : true } )"
				)
			),

			new EnvironmentElement("cloneDatabase", "function", 
				"cloneDatabase(hostname)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.cloneDatabase/",
					HoverKind.DESCRIPTION, "Copies a remote database to the current database. The command assumes that the remote database has the same name as the current database.",
					HoverKind.DESCRIPTION, "To clone a database named importdb on a host named hostname, issue the following:",
					HoverKind.EXAMPLE, "use importdb\ndb.cloneDatabase(\"hostname\")"
				)
			),

			new EnvironmentElement("commandHelp", "function",
				"commandHelp(command)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.commandHelp/",
					HoverKind.DESCRIPTION, "Displays help text for the specified database command."
				)
			),

			new EnvironmentElement("copyDatabase", "function",
				"copyDatabase(fromdb, todb, fromhost?, username?, password?, mechanism?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.copyDatabase/",
					HoverKind.DESCRIPTION, "Copies a database either from one mongod instance to the current mongod instance or within the current mongod.",
					HoverKind.DESCRIPTION, "The following operation copies a database named records into a database named archive_records:",
					HoverKind.EXAMPLE, "db.copyDatabase('records', 'archive_records')"
				)
			),

			new EnvironmentElement("createCollection", "function",
				"createCollection(name, options?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.createCollection/",
					HoverKind.DESCRIPTION, "Because MongoDB creates a collection implicitly when the collection is first referenced in a command, this method is used primarily for creating new collections that use specific options. For example, you use db.createCollection() to create a capped collection, or to create a new collection that uses document validation.",
					HoverKind.DESCRIPTION, "This command creates a collection named log with a maximum size of 5 megabytes and a maximum of 5000 documents.",
					HoverKind.EXAMPLE, "db.createCollection(\"log\", { capped : true, size : 5242880, max : 5000 } )",
					HoverKind.DESCRIPTION, "The following example creates a contacts collection with a validator that specifies that inserted or updated documents should match at least one of three following conditions:",
					HoverKind.EXAMPLE, "db.createCollection( \"contacts\",\n" +
						"{  validator: { $or:\n" +
						"    [\n" +
						"      { phone: { $type: \"string\" } },\n" +
						"      { email: { $regex: /@mongodb\\.com$/ } },\n" +
						"      { status: { $in: [ \"Unknown\", \"Incomplete\" ] } }\n" +
						"    ]\n" +
						"  }\n" +
						"})"
				)
			),

			new EnvironmentElement("createView", "function",
				"createView(view, source, pipeline, options?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.createView/",
					HoverKind.DESCRIPTION, "Creates a view as the result of the applying the specified aggregation pipeline to the source collection or view. Views act as read-only collections, and are computed on demand during read operations. MongoDB executes read operations on views as part of the underlying aggregation pipeline.",
					HoverKind.DESCRIPTION, "The following operation creates a managementRatings view with the _id, feedback.management, and department fields:",
					HoverKind.EXAMPLE, "db.createView(\n" +
						"  \"managementRatings\",\n" +
						"  \"survey\",\n" +
						"  [ { $project: {\n" +
						"    management: \"$feedback.management\",\n" +
						"    department: 1  } } ]\n" +
						")"
				)
			),

			new EnvironmentElement("currentOp", "function",
				"currentOp(operations?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.currentOp/",
					HoverKind.DESCRIPTION, "Returns a document that contains information on in-progress operations for the database instance.",
					HoverKind.DESCRIPTION, "The following example returns information on all write operations that are waiting for a lock:",
					HoverKind.EXAMPLE, "db.currentOp({\n" +
						"  \"waitingForLock\" : true,\n" +
						"  $or: [\n" +
						"    { \"op\" : { \"$in\" : [ \"insert\", \"update\", \"remove\" ] } },\n" +
						"    { \"query.findandmodify\": { $exists: true } }\n" +
						"  ]\n" +
						"})",
					HoverKind.DESCRIPTION, "The following example returns information on all active operations for database db1 that have been running longer than 3 seconds:",
					HoverKind.EXAMPLE, "db.currentOp({\n" +
						"  \"active\" : true,\n" +
						"  \"secs_running\" : { \"$gt\" : 3 },\n" +
						"  \"ns\" : /^db1\\./\n" +
						"})"
				)
			),

			new EnvironmentElement("dropDatabase", "function",
				"dropDatabase()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.dropDatabase/",
					HoverKind.DESCRIPTION, "Removes the current database, deleting the associated data files.",
					HoverKind.DESCRIPTION, "WARNING\n  This command obtains a global write lock and will block other operations until it has completed.",
					HoverKind.DESCRIPTION, "The following example in the mongo shell uses the use <database> operation to switch the current database to the temp database and then uses the db.dropDatabase() method to drops the temp database:",
					HoverKind.EXAMPLE, "use temp\n" +
						"db.dropDatabase()"
				)
			),

			new EnvironmentElement("eval", "function",
				"eval(function, arguments?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.eval/",
					HoverKind.DESCRIPTION, "Provides the ability to run JavaScript code on the MongoDB server.",
					HoverKind.DESCRIPTION, "The following is an example of the db.eval() method:",
					HoverKind.EXAMPLE, "db.eval( function(name, incAmount) {\n" +
						"  var doc = db.myCollection.findOne( { name : name } );\n\n" +
						"  doc = doc || { name : name , num : 0 , total : 0 , avg : 0 };\n\n" +
						"   doc.num++;\n" +
						"   doc.total += incAmount;\n" +
						"   doc.avg = doc.total / doc.num;\n\n" +
						"  db.myCollection.save( doc );\n" +
						"  return doc;\n" +
						"}, \"eliot\", 5 );"
				)
			),

			new EnvironmentElement("fsyncLock", "function",
				"fsyncLock()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.fsyncLock/",
					HoverKind.DESCRIPTION, "Forces the mongod to flush all pending write operations to disk and locks the entire mongod instance to prevent additional writes until the user releases the lock with the db.fsyncUnlock() command.",
					HoverKind.DESCRIPTION, "db.fsyncLock() is an administrative command."
				)
			),

			new EnvironmentElement("fsyncUnlock", "function",
				"fsyncUnlock()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.fsyncUnlock/",
					HoverKind.DESCRIPTION, "Unlocks a mongod instance to allow writes and reverses the operation of a db.fsyncLock() operation. Typically you will use db.fsyncUnlock() following a database backup operation.",
					HoverKind.DESCRIPTION, "db.fsyncUnlock() is an administrative operation."
				)
			),

			new EnvironmentElement("getCollection", "function", 
				"getCollection(name)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.getCollection/",
					HoverKind.DESCRIPTION, "Returns a collection object that is functionally equivalent to using the db.<collectionName> syntax. The method is useful for a collection whose name might interact with the shell itself, such as names that begin with _ or that match a database shell method.",
					HoverKind.DESCRIPTION, "The following example uses db.getCollection() to access the auth collection and insert a document into it.",
					HoverKind.EXAMPLE, "var authColl = db.getCollection(\"auth\")\n\n" +
						"authColl.insertOne({\n" +
						"  usrName : \"John Doe\",\n" +
						"  usrDept : \"Sales\",\n" +
						"  usrTitle : \"Executive Account Manager\",\n" +
						"  authLevel : 4,\n" +
						"  authDept : [ \"Sales\", \"Customers\"]\n" +
						"})"
				)
			),

			new EnvironmentElement("getCollectionInfos", "function",
				"getCollectionInfos(filter?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.getCollectionInfos/",
					HoverKind.DESCRIPTION, "Returns an array of documents with collection information, i.e. collection name and options, for the current database.",
					HoverKind.DESCRIPTION, "The following returns information for all collections in the example database:",
					HoverKind.EXAMPLE, "use example\n" +
						"db.getCollectionInfos()",
					HoverKind.DESCRIPTION, "To request collection information for a specific collection, specify the collection name when calling the method, as in the following:",
					HoverKind.EXAMPLE, "use example\n" +
						"db.getCollectionInfos( { name: \"restaurants\" } )"
				)
			),

			new EnvironmentElement("getCollectionNames", "function",
				"getCollectionNames()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.getCollectionNames/",
					HoverKind.DESCRIPTION, "Returns an array containing the names of all collections in the current database.",
					HoverKind.DESCRIPTION, "The following returns the names of all collections in the records database:",
					HoverKind.EXAMPLE, "use records\n" +
						"db.getCollectionNames()"
				)
			),

			new EnvironmentElement("getLastError", "function", 
				"getLastError(w?, wtimeout?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.getLastError/",
					HoverKind.DESCRIPTION, "Specifies the level of write concern for confirming the success of previous write operation issued over the same connection and returns the error string for that operation.",
					HoverKind.DESCRIPTION, "When using db.getLastError(), clients must issue the db.getLastError() on the same connection as the write operation they wish to confirm.",
					HoverKind.DESCRIPTION, "The following example issues a db.getLastError() operation that verifies that the preceding write operation, issued over the same connection, has propagated to at least two members of the replica set.",
					HoverKind.EXAMPLE, "db.getLastError(2)"
				)
			),

			new EnvironmentElement("getLastErrorObj", "function", 
				"getLastErrorObj(w?, wtimeout?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.getLastErrorObj/",
					HoverKind.DESCRIPTION, "Specifies the level of write concern for confirming the success of previous write operation issued over the same connection and returns the document for that operation.",
					HoverKind.DESCRIPTION, "When using db.getLastErrorObj(), clients must issue the db.getLastErrorObj() on the same connection as the write operation they wish to confirm.",
					HoverKind.DESCRIPTION, "The following example issues a db.getLastErrorObj() operation that verifies that the preceding write operation, issued over the same connection, has propagated to at least two members of the replica set.",
					HoverKind.EXAMPLE, "db.getLastErrorObj(2)"
				)
			),

			new EnvironmentElement("getLogComponents", "function",
				"getLogComponents()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.getLogComponents/",
					HoverKind.DESCRIPTION, "Returns the current verbosity settings. The verbosity settings determine the amount of Log Messages that MongoDB produces for each log message component."
				)
			),

			new EnvironmentElement("getMongo", "function", 
				"getMongo()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.getMongo/",
					HoverKind.DESCRIPTION, "Returns the current database connection."
				)
			),

			new EnvironmentElement("getName", "function", 
				"getName()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.getName/",
					HoverKind.DESCRIPTION, "Returns the current database name."
				)
			),

			new EnvironmentElement("getPrevError", "function", 
				"getPrevError()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.getPrevError/",
					HoverKind.DESCRIPTION, "This output reports all errors since the last time the database received a resetError (also db.resetError()) command.",
					HoverKind.DESCRIPTION, "Deprecated since version 1.6."
				)
			),

			new EnvironmentElement("getProfilingLevel", "function", 
				"getProfilingLevel()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.getProfilingLevel/",
					HoverKind.DESCRIPTION, "This method provides a wrapper around the database command “profile” and returns the current profiling level.",
					HoverKind.DESCRIPTION, "Deprecated since version 1.8.4: Use db.getProfilingStatus() for related functionality."
				)
			),

			new EnvironmentElement("getProfilingStatus", "function", 
				"getProfilingStatus()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.getProfilingStatus/",
					HoverKind.DESCRIPTION, "Returns the current profile level and slowOpThresholdMs setting."
				)
			),

			new EnvironmentElement("getReplicationInfo", "function", 
				"getReplicationInfo()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.getReplicationInfo/",
					HoverKind.DESCRIPTION, "Returns a document with the status of the replica set, using data polled from the oplog. Use this output when diagnosing issues with replication."
				)
			),

			new EnvironmentElement("getSiblingDB", "function", 
				"getSiblingDB(database)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.getSiblingDB/",
					HoverKind.DESCRIPTION, "Used to return another database without modifying the db variable in the shell environment.",
					HoverKind.DESCRIPTION, "You can use db.getSiblingDB() as an alternative to the use <database> helper. This is particularly useful when writing scripts using the mongo shell where the use helper is not available. Consider the following sequence of operations:",
					HoverKind.EXAMPLE, "db = db.getSiblingDB('users')\n" +
						"db.active.count()",
					HoverKind.DESCRIPTION, "This operation sets the db object to point to the database named users, and then returns a count of the collection named active. You can create multiple db objects, that refer to different databases, as in the following sequence of operations:",
					HoverKind.EXAMPLE, "users = db.getSiblingDB('users')\n" +
						"records = db.getSiblingDB('records')\n\n" +
						"users.active.count()\n" +
						"users.active.findOne()\n\n" +
						"records.requests.count()\n" +
						"records.requests.findOne()"
				)
			),

			new EnvironmentElement("help", "function", 
				"help()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.help/",
					HoverKind.DESCRIPTION, "Returns text output listing common methods on the db object."
				)
			),

			new EnvironmentElement("hostInfo", "function", 
				"hostInfo()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.hostInfo/",
					HoverKind.DESCRIPTION, "Returns a document with information about the underlying system that the mongod or mongos runs on. Some of the returned fields are only included on some platforms."
				)
			),

			new EnvironmentElement("isMaster", "function", 
				"isMaster()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.isMaster/",
					HoverKind.DESCRIPTION, "Returns a document that describes the role of the mongod instance.",
					HoverKind.DESCRIPTION, "If the mongod is a member of a replica set, then the ismaster and secondary fields report if the instance is the primary or if it is a secondary member of the replica set."
				)
			),

			new EnvironmentElement("killOp", "function", 
				"killOp(opid)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.killOp/",
					HoverKind.DESCRIPTION, "Terminates an operation as specified by the operation ID. To find operations and their corresponding IDs, see db.currentOp().",
					HoverKind.DESCRIPTION, "WARNING\n  Terminate running operations with extreme caution. Only use db.killOp() to terminate operations initiated by clients and do not terminate internal database operations."
				)
			),

			new EnvironmentElement("listCommands", "function", 
				"listCommands()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.listCommands/",
					HoverKind.DESCRIPTION, "Provides a list of all database commands."
				)
			),

			new EnvironmentElement("loadServerScripts", "function", 
				"loadServerScripts()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.loadServerScripts/",
					HoverKind.DESCRIPTION, "db.loadServerScripts() loads all scripts in the system.js collection for the current database into the mongo shell session.",
					HoverKind.DESCRIPTION, "The documents in the system.js collection provide functions that your applications can use in any JavaScript context with MongoDB in this database. These contexts include $where clauses and mapReduce operations."
				)
			),

			new EnvironmentElement("logout", "function", 
				"logout()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.logout/",
					HoverKind.DESCRIPTION, "Ends the current authentication session. This function has no effect if the current session is not authenticated."
				)
			),

			new EnvironmentElement("printCollectionStats", "function", 
				"printCollectionStats()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.printCollectionStats/",
					HoverKind.DESCRIPTION, "Provides a wrapper around the db.collection.stats() method. Returns statistics from every collection separated by three hyphen characters."
				)
			),

			new EnvironmentElement("printReplicationInfo", "function", 
				"printReplicationInfo()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.printReplicationInfo/",
					HoverKind.DESCRIPTION, "Prints a formatted report of the replica set member’s oplog."
				)
			),

			new EnvironmentElement("printShardingStatus", "function", 
				"printShardingStatus(verbose?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.printShardingStatus/",
					HoverKind.DESCRIPTION, "Prints a formatted report of the sharding configuration and the information regarding existing chunks in a sharded cluster."
				)
			),

			new EnvironmentElement("printSlaveReplicationInfo", "function", 
				"printSlaveReplicationInfo()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.printSlaveReplicationInfo/",
					HoverKind.DESCRIPTION, "Returns a formatted report of the status of a replica set from the perspective of the secondary member of the set."
				)
			),

			new EnvironmentElement("repairDatabase", "function", 
				"repairDatabase()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.repairDatabase/",
					HoverKind.DESCRIPTION, "db.repairDatabase() provides a wrapper around the database command repairDatabase, and has the same effect as the run-time option mongod --repair option, limited to only the current database."
				)
			),

			new EnvironmentElement("resetError", "function", 
				"resetError()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.resetError/",
					HoverKind.DESCRIPTION, "Resets the error message returned by db.getPrevError or getPrevError.",
					HoverKind.DESCRIPTION, "Deprecated since version 1.6."
				)
			),

			new EnvironmentElement("runCommand", "function", 
				"runCommand(command)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.runCommand/",
					HoverKind.DESCRIPTION, "Provides a helper to run specified database commands. This is the preferred method to issue database commands, as it provides a consistent interface between the shell and drivers."
				)
			),

			new EnvironmentElement("serverBuildInfo", "function", 
				"serverBuildInfo()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.serverBuildInfo/",
					HoverKind.DESCRIPTION, "Provides a wrapper around the buildInfo database command. buildInfo returns a document that contains an overview of parameters used to compile this mongod instance."
				)
			),

			new EnvironmentElement("serverCmdLineOpts", "function", 
				"serverCmdLineOpts()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.serverCmdLineOpts/",
					HoverKind.DESCRIPTION, "Returns a document that reports on the arguments and configuration options used to start the mongod or mongos instance."
				)
			),

			new EnvironmentElement("serverStatus", "function", 
				"serverStatus(options?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.serverStatus/",
					HoverKind.DESCRIPTION, "Returns a document that provides an overview of the database process’s state."
				)
			),

			new EnvironmentElement("setLogLevel", "function", 
				"setLogLevel(level, component?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.setLogLevel/",
					HoverKind.DESCRIPTION, "Sets a single verbosity level for log messages.",
					HoverKind.DESCRIPTION, "Omit the <component> parameter to set the default verbosity for all components; i.e. the systemLog.verbosity setting. The operation sets the default verbosity to 1:",
					HoverKind.EXAMPLE, "db.setLogLevel(1)",
					HoverKind.DESCRIPTION, "Specify the <component> parameter to set the verbosity for the component. The following operation updates the systemLog.component.storage.journal.verbosity to 2:",
					HoverKind.EXAMPLE, "db.setLogLevel(2, \"storage.journal\" )"
				)
			),

			new EnvironmentElement("setProfilingLevel", "function", 
				"setProfilingLevel(level, slowms?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.setProfilingLevel/",
					HoverKind.DESCRIPTION, "Modifies the current database profiler level used by the database profiling system to capture data about performance."
				)
			),

			new EnvironmentElement("shutdownServer", "function", 
				"shutdownServer()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.shutdownServer/",
					HoverKind.DESCRIPTION, "Shuts down the current mongod or mongos process cleanly and safely."
				)
			),

			new EnvironmentElement("stats", "function",
				"stats(scale?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.stats/",
					HoverKind.DESCRIPTION, "Returns statistics that reflect the use state of a single database.",
					HoverKind.DESCRIPTION, "The following example converts the returned values to kilobytes:",
					HoverKind.EXAMPLE, "db.stats(1024)"
				)
			),

			new EnvironmentElement("version", "function", 
				"version()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.version/",
					HoverKind.DESCRIPTION, "Returns the version of the mongod or mongos instance."
				)
			),

			new EnvironmentElement("upgradeCheck", "function", 
				"upgradeCheck({ collection? }?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.upgradeCheck/",
					HoverKind.DESCRIPTION, "Performs a preliminary check for upgrade preparedness to 2.6. The helper, available in the 2.6 mongo shell, can run connected to either a 2.4 or a 2.6 server.",
					HoverKind.DESCRIPTION, "The following example connects to a secondary running on localhost and runs db.upgradeCheck() against the employees collection in the records database. Because the output from the method can be quite large, the example pipes the output to a file.",
					HoverKind.EXAMPLE, "./mongo --eval \"db.getMongo().setSlaveOk(); db.upgradeCheck( { collection: 'employees' } )\"  localhost/records | tee /tmp/upgradecheck.txt"
				)
			),

			new EnvironmentElement("upgradeCheckAllDBs", "function", 
				"upgradeCheckAllDBs()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.upgradeCheckAllDBs/",
					HoverKind.DESCRIPTION, "Performs a preliminary check for upgrade preparedness to 2.6. The helper, available in the 2.6 mongo shell, can run connected to either a 2.4 or a 2.6 server in the admin database.",
					HoverKind.DESCRIPTION, "The following example connects to a secondary running on localhost and runs db.upgradeCheckAllDBs() against the admin database. Because the output from the method can be quite large, the example pipes the output to a file.",
					HoverKind.EXAMPLE, "./mongo --eval \"db.getMongo().setSlaveOk(); db.upgradeCheckAllDBs();\" localhost/admin | tee /tmp/upgradecheckalldbs.txt"
				)
			),

			new EnvironmentElement("auth", "function", 
				"auth(username, password)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.auth/",
					HoverKind.DESCRIPTION, "Allows a user to authenticate to the database from within the shell.",
					HoverKind.DESCRIPTION, "The db.auth() method can accept either the username and password:",
					HoverKind.EXAMPLE, "db.auth( <username>, <password> )",
					HoverKind.DESCRIPTION, "a user document that contains the username and password, and optionally, the authentication mechanism and a digest password flag:",
					HoverKind.EXAMPLE, "db.auth({\n" +
						"  user: <username>,\n" +
						"  pwd: <password>,\n" +
						"  mechanism: <authentication mechanism>,\n" +
						"  digestPassword: <boolean>\n" +
						"})"
				)
			),

			new EnvironmentElement("createUser", "function", 
				"createUser(user, writeConcern?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.createUser/",
					HoverKind.DESCRIPTION, "Creates a new user for the database where the method runs. db.createUser() returns a duplicate user error if the user already exists on the database.",
					HoverKind.DESCRIPTION, "The following operation creates accountUser in the products database and gives the user the readWrite and dbAdmin roles.",
					HoverKind.EXAMPLE, "use products\n" +
						"db.createUser({\n" +
						"  user: \"accountUser\",\n" +
						"  pwd: \"password\",\n" +
						"  roles: [ \"readWrite\", \"dbAdmin\" ]\n" +
						"})",
					HoverKind.DESCRIPTION, "The following operation creates a user named appAdmin in the admin database and gives the user readWrite access to the config database, which lets the user change certain settings for sharded clusters, such as to the balancer setting.",
					HoverKind.EXAMPLE, "use admin\n" +
						"db.createUser({\n" +
						"  user: \"appAdmin\",\n" +
						"  pwd: \"password\",\n" +
						"  roles:\n" +
						"    [\n" +
						"      { role: \"readWrite\", db: \"config\" },\n" +
						"      \"clusterAdmin\"\n" +
						"    ]\n" +
						"})"
				)
			),

			new EnvironmentElement("updateUser", "function", 
				"updateUser(username, update, writeConcern?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.updateUser/",
					HoverKind.DESCRIPTION, "Updates the user’s profile on the database on which you run the method. An update to a field completely replaces the previous field’s values. This includes updates to the user’s roles array.",
					HoverKind.DESCRIPTION, "The following db.updateUser() method completely replaces the user’s customData and roles data:",
					HoverKind.EXAMPLE, "use products\n" +
						"db.updateUser( \"appClient01\", {\n" +
						"  customData : { employeeId : \"0x3039\" },\n" +
						"  roles : [\n" +
						"    { role : \"read\", db : \"assets\"  }\n" +
						"  ]\n" +
						"})"
				)
			),

			new EnvironmentElement("changeUserPassword", "function",
				"changeUserPassword(username, password, mechanism?, digestPassword?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.changeUserPassword/",
					HoverKind.DESCRIPTION, "Updates a user’s password. Run the method in the database where the user is defined, i.e. the database you created the user.",
					HoverKind.DESCRIPTION, "The following operation changes the password of the user named accountUser in the products database to SOh3TbYhx8ypJPxmt1oOfL:",
					HoverKind.EXAMPLE, "use products\n" +
						"db.changeUserPassword(\n" +
						"  \"accountUser\", \"SOh3TbYhx8ypJPxmt1oOfL\"\n" +
						")"
				)
			),

			new EnvironmentElement("removeUser", "function", 
				"removeUser(username)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.removeUser/",
					HoverKind.DESCRIPTION, "Removes the specified username from the database.",
					HoverKind.DESCRIPTION, "Deprecated since version 2.6: Use db.dropUser() instead of db.removeUser()"
				)
			),

			new EnvironmentElement("dropAllUsers", "function", 
				"dropAllUsers(writeConcern?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.dropAllUsers/",
					HoverKind.DESCRIPTION, "Removes all users from the current database.",
					HoverKind.DESCRIPTION, "The following db.dropAllUsers() operation drops every user from the products database.",
					HoverKind.EXAMPLE, "use products\n" +
						"db.dropAllUsers( {w: \"majority\", wtimeout: 5000} )"
				)
			),

			new EnvironmentElement("dropUser", "function", 
				"dropUser(username, writeConcern?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.dropUser/",
					HoverKind.DESCRIPTION, "Removes the user from the current database.",
					HoverKind.DESCRIPTION, "The following db.dropUser() operation drops the reportUser1 user on the products database.",
					HoverKind.EXAMPLE, "use products\n" +
						"db.dropUser(\"reportUser1\", {w: \"majority\", wtimeout: 5000})"
				)
			),

			new EnvironmentElement("grantRolesToUser", "function",
				"grantRolesToUser(username, roles, writeConcern?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.grantRolesToUser/",
					HoverKind.DESCRIPTION, "Grants additional roles to a user.",
					HoverKind.DESCRIPTION, "The following grantRolesToUser() operation gives accountUser01 the readWrite role on the products database and the read role on the stock database.",
					HoverKind.EXAMPLE, "use products\n" +
						"db.grantRolesToUser(\n" +
						"  \"accountUser01\",\n" +
						"  [ \"readWrite\" , { role: \"read\", db: \"stock\" } ],\n" +
						"  { w: \"majority\" , wtimeout: 4000 }\n" +
						")"
				)
			),

			new EnvironmentElement("revokeRolesFromUser", "function", 
				"revokeRolesFromUser(user, roles, writeConcern?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.revokeRolesFromUser/",
					HoverKind.DESCRIPTION, "Removes a one or more roles from a user on the current database.",
					HoverKind.DESCRIPTION, "The following db.revokeRolesFromUser() method removes the two of the user’s roles: the read role on the stock database and the readWrite role on the products database, which is also the database on which the method runs:",
					HoverKind.EXAMPLE, "use products\n" +
						"db.revokeRolesFromUser( \"accountUser01\",\n" +
						"  [ { role: \"read\", db: \"stock\" }, \"readWrite\" ],\n" +
						"  { w: \"majority\" }\n" +
						")"
				)
			),

			new EnvironmentElement("getUser", "function",
				"getUser(username, { showPrivileges?, showCredentials? }?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.getUser/",
					HoverKind.DESCRIPTION, "Returns user information for a specified user. Run this method on the user’s database. The user must exist on the database on which the method runs.",
					HoverKind.DESCRIPTION, "The following sequence of operations returns information about the appClient user on the accounts database:",
					HoverKind.EXAMPLE, "use accounts\n" +
						"db.getUser(\"appClient\")"
				)
			),

			new EnvironmentElement("getUsers", "function",
				"getUsers()",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.getUsers/",
					HoverKind.DESCRIPTION, "Returns information for all the users in the database."
				)
			),

			new EnvironmentElement("createRole", "function", 
				"createRole(role, writeConcern?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.createRole/",
					HoverKind.DESCRIPTION, "Creates a role in a database. You can specify privileges for the role by explicitly listing the privileges or by having the role inherit privileges from other roles or both. The role applies to the database on which you run the method.",
					HoverKind.DESCRIPTION, "The following db.createRole() method creates the myClusterwideAdmin role on the admin database:",
					HoverKind.EXAMPLE, "use admin\n" +
						"db.createRole(\n" +
						"  {\n" +
						"    role: \"myClusterwideAdmin\",\n" +
						"    privileges: [\n" +
						"      { resource: { cluster: true }, actions: [ \"addShard\" ] },\n" +
						"      { resource: { db: \"config\", collection: \"\" }, actions: [ \"find\", \"update\", \"insert\", \"remove\" ] },\n" +
						"      { resource: { db: \"users\", collection: \"usersCollection\" }, actions: [ \"update\", \"insert\", \"remove\" ] },\n" +
						"      { resource: { db: \"\", collection: \"\" }, actions: [ \"find\" ] }\n" +
						"    ],\n" +
						"    roles: [\n" +
						"      { role: \"read\", db: \"admin\" }\n" +
						"    ]\n" +
						"  },\n" +
						"  { w: \"majority\" , wtimeout: 5000 }\n" +
						")"
				)
			),

			new EnvironmentElement("updateRole", "function",
				"updateRole(rolename, update, writeConcern?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.updateRole/",
					HoverKind.DESCRIPTION, "Updates a user-defined role. The db.updateRole() method must run on the role’s database.",
					HoverKind.DESCRIPTION, "The following db.updateRole() method replaces the privileges and the roles for the inventoryControl role that exists in the products database. The method runs on the database that contains inventoryControl:",
					HoverKind.EXAMPLE, "use products\n" +
						"db.updateRole(\n" +
						"  \"inventoryControl\",\n" +
						"  {\n" +
						"    privileges:\n" +
						"      [\n" +
						"        {\n" +
						"          resource: { db:\"products\", collection:\"clothing\" },\n" +
						"          actions: [ \"update\", \"createCollection\", \"createIndex\"]\n" +
						"        }\n" +
						"      ],\n" +
						"    roles:\n" +
						"      [\n" +
						"        {\n" +
						"          role: \"read\",\n" +
						"          db: \"products\"\n" +
						"        }\n" +
						"      ]\n" +
						"  },\n" +
						"  { w:\"majority\" }\n" +
						")"
				)
			),

			new EnvironmentElement("dropRole", "function", 
				"dropRole(rolename, writeConcern?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.dropRole/",
					HoverKind.DESCRIPTION, "Deletes a user-defined role from the database on which you run the method.",
					HoverKind.DESCRIPTION, "The following operations remove the readPrices role from the products database:",
					HoverKind.EXAMPLE, "use products\n" +
						"db.dropRole( \"readPrices\", { w: \"majority\" } )"
				)
			),

			new EnvironmentElement("dropAllRoles", "function", 
				"dropAllRoles(writeConcern?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.dropAllRoles/",
					HoverKind.DESCRIPTION, "Deletes all user-defined roles on the database where you run the method.",
					HoverKind.DESCRIPTION, "The following operations drop all user-defined roles from the products database and uses a write concern of majority.",
					HoverKind.EXAMPLE, "use products\n" +
						"db.dropAllRoles( { w: \"majority\" } )"
				)
			),

			new EnvironmentElement("grantPrivilegesToRole", "function", 
				"grantPrivilegesToRole(rolename, privileges, writeConcern?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.grantPrivilegesToRole/",
					HoverKind.DESCRIPTION, "Grants additional privileges to a user-defined role.",
					HoverKind.DESCRIPTION, "The following db.grantPrivilegesToRole() operation grants two additional privileges to the role inventoryCntrl01, which exists on the products database. The operation is run on that database:",
					HoverKind.EXAMPLE, "use products\n" +
						"db.grantPrivilegesToRole(\n" +
						"  \"inventoryCntrl01\",\n" +
						"  [\n" +
						"    {\n" +
						"      resource: { db: \"products\", collection: \"\" },\n" +
						"      actions: [ \"insert\" ]\n" +
						"    },\n" +
						"    {\n" +
						"      resource: { db: \"products\", collection: \"system.js\" },\n" +
						"      actions: [ \"find\" ]\n" +
						"    }\n" +
						"  ],\n" +
						"  { w: \"majority\" }\n" +
						")"
				)
			),

			new EnvironmentElement("revokePrivilegesFromRole", "function",
				"revokePrivilegesFromRole(rolename, privileges, writeConcern?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.revokePrivilegesFromRole/",
					HoverKind.DESCRIPTION, "Removes the specified privileges from the user-defined role on the database where the method runs.",
					HoverKind.DESCRIPTION, "The following operation removes multiple privileges from the associates role:",
					HoverKind.EXAMPLE, "db.revokePrivilegesFromRole(\n" +
						"  \"associate\",\n" +
						"  [\n" +
						"    {\n" +
						"       resource: { db: \"products\", collection: \"\" },\n" +
						"       actions: [ \"createCollection\", \"createIndex\", \"find\" ]\n" +
						"    },\n" +
						"    {\n" +
						"      resource: { db: \"products\", collection: \"orders\" },\n" +
						"      actions: [ \"insert\" ]\n" +
						"    }\n" +
						"  ],\n" +
						"  { w: \"majority\" }\n" +
						")"
				)
			),

			new EnvironmentElement("grantRolesToRole", "function", 
				"grantRolesToRole(rolename, roles, writeConcern?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.grantRolesToRole/",
					HoverKind.DESCRIPTION, "Grants roles to a user-defined role.",
					HoverKind.DESCRIPTION, "The following grantRolesToRole() operation updates the productsReaderWriter role in the products database to inherit the privileges of productsReader role:",
					HoverKind.EXAMPLE, "use products\n" +
						"db.grantRolesToRole(\n" +
						"  \"productsReaderWriter\",\n" +
						"  [ \"productsReader\" ],\n" +
						"  { w: \"majority\" , wtimeout: 5000 }\n" +
						")"
				)
			),

			new EnvironmentElement("revokeRolesFromRole", "function", 
				"revokeRolesFromRole(rolename, roles, writeConcern?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.revokeRolesFromRole/",
					HoverKind.DESCRIPTION, "Removes the specified inherited roles from a role.",
					HoverKind.DESCRIPTION, "The following db.revokeRolesFromRole() operation on the emea database removes two roles from the purchaseAgents role:",
					HoverKind.EXAMPLE, "use emea\n" +
						"db.revokeRolesFromRole( \n" +
						"  \"purchaseAgents\",\n" +
						"  [\n" +
						"    \"writeOrdersCollection\",\n" +
						"    \"readOrdersCollection\"\n" +
						"  ],\n" +
						"  { w: \"majority\" , wtimeout: 5000 }\n" +
						")"
				)
			),

			new EnvironmentElement("getRole", "function", 
				"getRole(rolename, { showPrivileges?, showBuiltinRoles? }?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.getRole/",
					HoverKind.DESCRIPTION, "Returns the roles from which this role inherits privileges. Optionally, the method can also return all the role’s privileges.",
					HoverKind.DESCRIPTION, "The following operation returns role inheritance information for the role associate defined on the products database:",
					HoverKind.EXAMPLE, "use products\n" +
						"db.getRole( \"associate\" )",
					HoverKind.DESCRIPTION, "The following operation returns role inheritance information and privileges for the role associate defined on the products database:",
					HoverKind.EXAMPLE, "use products\n" +
						"db.getRole( \"associate\", { showPrivileges: true } )"
				)
			),

			new EnvironmentElement("getRoles", "function",
				"getRoles({ rolesInfo?, showPrivileges?, showBuiltinRoles? }?)",
				buildDocument(
					GloConst.DOCS_LINK.getValue() + "db.getRoles/",
					HoverKind.DESCRIPTION, "Returns information for all the roles in the database on which the command runs.",
					HoverKind.DESCRIPTION, "The following operations return documents for all the roles on the products database, including role privileges and built-in roles:",
					HoverKind.EXAMPLE, "db.getRoles({\n" +
						"  rolesInfo: 1,\n" +
						"  showPrivileges:true,\n" +
						"  showBuiltinRoles: true\n" +
						"})"
				)
			),

			new EnvironmentElement("addUser", "function", 
				"addUser(document)"
			),

			new EnvironmentElement("adminCommand", "function",
				"adminCommand(command)"
			),

			new EnvironmentElement("currentOP", "function",
				"currentOP(operations?)"
			),

			new EnvironmentElement("dbEval", "function",
				"dbEval(function, arguments?)"
			),

			new EnvironmentElement("forceError", "function", 
				"forceError()"
			),

			new EnvironmentElement("getLastErrorCmd", "function", 
				"getLastErrorCmd()"
			),

			new EnvironmentElement("getSisterDB", "function", 
				"getSisterDB(database)"
			),

			new EnvironmentElement("getSlaveOk", "function",
				"getSlaveOk()"
			),

			new EnvironmentElement("getQueryOptions", "function",
				"getQueryOptions()"
			),

			new EnvironmentElement("runCommandWithMetadata", "function", 
				"runCommandWithMetadata(commandArgs, metadata)"
			),

			new EnvironmentElement("getWriteConcern", "function",
				"getWriteConcern()"
			),

			new EnvironmentElement("group", "function",
				"group(parameters)"
			),

			new EnvironmentElement("groupcmd", "function",
				"groupcmd(parameters)"
			),

			new EnvironmentElement("groupeval", "function",
				"groupeval(parameters)"
			),

			new EnvironmentElement("killOP", "function",
				"killOP(opid)"
			),

			new EnvironmentElement("serverBits", "function",
				"serverBits()"
			),

			new EnvironmentElement("setSlaveOk", "function",
				"setSlaveOk(ok?)"
			),

			new EnvironmentElement("setWriteConcern", "function",
				"setWriteConcern(writeConcern)"
			),

			new EnvironmentElement("tojson", "function",
				"tojson()"
			),

			new EnvironmentElement("toString", "function",
				"toString()"
			),

			new EnvironmentElement("unsetWriteConcern", "function",
				"unsetWriteConcern()"
			)
			);

		ROOT_MEMBERS = ImmutableMap.
			builder().
			put("root", ImmutableList.
				of(
					new EnvironmentElement("rs", "object", ""),
					new EnvironmentElement("sh", "object", ""),
					new EnvironmentElement("db", "database", ""),
					new EnvironmentElement("connect", "function", "connect(url, user?, password?)"),
					new EnvironmentElement("cat", "function", "cat(filename)"),
					new EnvironmentElement("version", "function", "version()"),
					new EnvironmentElement("cd", "function", "cd(path)"),
					new EnvironmentElement("sleep", "function", "sleep(timeout)"),
					new EnvironmentElement("copyDbpath", "function", "copyDbpath()"),
					new EnvironmentElement("resetDbpath", "function", "resetDbpath()"),
					new EnvironmentElement("fuzzFile", "function", "fuzzFile(filename)"),
					new EnvironmentElement("getHostName", "function", "getHostName()"),
					new EnvironmentElement("getMemInfo", "function", "getMemInfo()"),
					new EnvironmentElement("hostname", "function", "hostname()"),
					new EnvironmentElement("_isWindows", "function", "_isWindows()"),
					new EnvironmentElement("listFiles", "function", "listFiles()"),
					new EnvironmentElement("load", "function", "load(filename)"),
					new EnvironmentElement("ls", "function", "ls()"),
					new EnvironmentElement("md5sumFile", "function", "md5sumFile(filename)"),
					new EnvironmentElement("mkdir", "function", "mkdir(path)"),
					new EnvironmentElement("pwd", "function", "pwd()"),
					new EnvironmentElement("quit", "function", "quit()"),
					new EnvironmentElement("_rand", "function", "_rand()"),
					new EnvironmentElement("removeFile", "function", "removeFile(filename)"),
					new EnvironmentElement("setVerboseShell", "function", "setVerboseShell(isVerbose?)"),
					new EnvironmentElement("_srand", "function", "_srand()"),
					new EnvironmentElement("print", "function", "print(text)")
				)
			).
			put("root.db", DATABASE_METHODS).
			put("collection_explain", ImmutableList.
				of(
					new EnvironmentElement("aggregate", "function", "aggregate(pipeline, options?)", "aggregate([{|}])"),
					new EnvironmentElement("count", "function", "count(query?, options?)"),
					new EnvironmentElement("distinct", "function", "distinct(field, query?)"),
					new EnvironmentElement("find", "function", "find(criteria?, projection?)", "find({|})"),
					new EnvironmentElement("group", "function", "group({ key, reduce, initial, keyf?, cond?, finalize? })"),
					new EnvironmentElement("remove", "function", "remove(query, justOne?, writeConcern?)"),
					new EnvironmentElement("update", "function", "update(query, update, options?)")
				)
			).
			put("collection", ImmutableList.
				of(
					new EnvironmentElement("help", "function",
						"help()",
						buildDocument(
							GloConst.DOCS_LINK.getValue(),
							HoverKind.DESCRIPTION, "Show help on collection methods.",
							HoverKind.DESCRIPTION, "The <collection> can be the name of an existing collection or a non-existing collection."
						)
					),

					new EnvironmentElement("aggregate", "function",
						"aggregate(pipeline, options?)", "aggregate([{|}])",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.aggregate/",
							HoverKind.DESCRIPTION, "Calculates aggregate values for the data in a collection.",
							HoverKind.DESCRIPTION, "The following aggregation operation selects documents with status equal to \"A\", groups the matching documents by the cust_id field and calculates the total for each cust_id field from the sum of the amount field, and sorts the results by the total field in descending order:",
							HoverKind.EXAMPLE, "db.orders.aggregate([\n" +
								"  { $match: { status: \"A\" } },\n" +
								"  { $group: {\n" +
								"    _id: \"$cust_id\",\n" +
								"    total: { $sum: \"$amount\" }\n" +
								"  } },\n" +
								"  { $sort: { total: -1 } }\n" +
								"])"
						)
					),

					new EnvironmentElement("bulkWrite", "function",
						"bulkWrite(operations, { writeConcern? , ordered? }?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.bulkWrite/",
							HoverKind.DESCRIPTION, "Performs multiple write operations with controls for order of execution.",
							HoverKind.DESCRIPTION, "bulkWrite() has the following syntax:",
							HoverKind.EXAMPLE, "db.collection.bulkWrite(\n" +
								"  [ <operation 1>, <operation 2>, ... ],\n" +
								"  {\n" +
								"    writeConcern : <document>,\n" +
								"    ordered : <boolean>\n" +
								"  }\n" +
								")",
							HoverKind.DESCRIPTION, "The following code represents an unordered bulkWrite() with six operations:",
							HoverKind.EXAMPLE, "db.collection.bulkWrite(\n" +
								"  [\n" +
								"    { insertOne : <document> },\n" +
								"    { updateOne : <document> },\n" +
								"    { updateMany : <document> },\n" +
								"    { replaceOne : <document> },\n" +
								"    { deleteOne : <document> },\n" +
								"    { deleteMany : <document> }\n" +
								"  ],\n" +
								"  { ordered : false }\n" +
								")"
						)
					),

					new EnvironmentElement("count", "function",
						"count(query?, options?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.count/",
							HoverKind.DESCRIPTION, "Returns the count of documents that would match a find() query. The db.collection.count() method does not perform the find() operation but instead counts and returns the number of results that match a query.",
							HoverKind.DESCRIPTION, "To count the number of all documents in the orders collection, use the following operation:",
							HoverKind.EXAMPLE, "db.orders.count()",
							HoverKind.DESCRIPTION, "Count the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012'):",
							HoverKind.EXAMPLE, "db.orders.count({\n" +
								"  ord_dt: { $gt: new Date('01/01/2012') }\n" +
								"})"
						)
					),

					new EnvironmentElement("copyTo", "function",
						"copyTo(newCollection)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.copyTo/",
							HoverKind.DESCRIPTION, "Copies all documents from collection into newCollection using server-side JavaScript. If newCollection does not exist, MongoDB creates it.",
							HoverKind.DESCRIPTION, "The following operation copies all documents from the source collection into the target collection.",
							HoverKind.EXAMPLE, "db.source.copyTo(target)"
						)
					),

					new EnvironmentElement("createIndex", "function",
						"createIndex(keys, options?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.createIndex/",
							HoverKind.DESCRIPTION, "Creates indexes on collections.",
							HoverKind.DESCRIPTION, "The following example creates an ascending index on the field orderDate.",
							HoverKind.EXAMPLE, "db.collection.createIndex( { orderDate: 1 } )",
							HoverKind.DESCRIPTION, "The following example creates a compound index on the orderDate field (in ascending order) and the zipcode field (in descending order).",
							HoverKind.EXAMPLE, "db.collection.createIndex( { orderDate: 1, zipcode: -1 } )"
						)
					),

					new EnvironmentElement("dataSize", "function",
						"dataSize()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.dataSize/",
							HoverKind.DESCRIPTION, "The size of the collection. This method provides a wrapper around the size output of the collStats (i.e. db.collection.stats()) command."
						)
					),

					new EnvironmentElement("deleteOne", "function",
						"deleteOne(filter, { writeConcern?, collation? }?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.deleteOne/",
							HoverKind.DESCRIPTION, "Removes a single document from a collection.",
							HoverKind.DESCRIPTION, "The following operation deletes the order with _id: ObjectId(\"563237a41a4d68582c2509da\"):",
							HoverKind.EXAMPLE, "try {\n" +
								"  db.orders.deleteOne({\n" +
								"    \"_id\" : ObjectId(\"563237a41a4d68582c2509da\")\n" +
								"  });\n" +
								"} catch (e) {\n" +
								"  print(e);\n" +
								"}",
							HoverKind.DESCRIPTION, "The following operation deletes the first document with expiryts greater than ISODate(\"2015-11-01T12:40:15Z\"):",
							HoverKind.EXAMPLE, "try {\n" +
								"  db.orders.deleteOne({\n" +
								"    \"expiryts\" : {\n" +
								"      $lt: ISODate(\"2015-11-01T12:40:15Z\")\n" +
								"    }\n" +
								"  });\n" +
								"} catch (e) {\n" +
								"  print(e);\n" +
								"}"
						)
					),

					new EnvironmentElement("deleteMany", "function",
						"deleteMany(filter, { writeConcern?, collation? }? )",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.deleteMany/",
							HoverKind.DESCRIPTION, "Removes all documents that match the filter from a collection.",
							HoverKind.DESCRIPTION, "The following operation deletes all documents where client : \"Crude Traders Inc.\":",
							HoverKind.EXAMPLE, "try {\n" +
								"  db.orders.deleteMany({\n" +
								"    \"client\" : \"Crude Traders Inc.\"\n" +
								"  });\n" +
								"} catch (e) {\n" +
								"  print (e);\n" +
								"}",
							HoverKind.DESCRIPTION, "The following operation deletes all documents where stock : \"Brent Crude Futures\" and limit is greater than 48.88:",
							HoverKind.EXAMPLE, "try {\n" +
								"  db.orders.deleteMany({\n" +
								"    \"stock\" : \"Brent Crude Futures\",\n" +
								"    \"limit\" : { $gt : 48.88 }\n" +
								"  });\n" +
								"} catch (e) {\n" +
								"  print (e);\n" +
								"}"
						)
					),

					new EnvironmentElement("distinct", "function",
						"distinct(field, { collation? }? )",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.distinct/",
							HoverKind.DESCRIPTION, "Finds the distinct values for a specified field across a single collection and returns the results in an array.",
							HoverKind.DESCRIPTION, "The following example returns the distinct values for the field dept from all documents in the inventory collection:",
							HoverKind.EXAMPLE, "db.inventory.distinct( \"dept\" )",
							HoverKind.DESCRIPTION, "The following example returns the distinct values for the field sku, embedded in the item field, from the documents whose dept is equal to \"A\":",
							HoverKind.EXAMPLE, "db.inventory.distinct( \"item.sku\", { dept: \"A\" } )"
						)
					),

					new EnvironmentElement("drop", "function",
						"drop()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.drop/",
							HoverKind.DESCRIPTION, "Removes a collection from the database. The method also removes any indexes associated with the dropped collection.",
							HoverKind.DESCRIPTION, "db.collection.drop() has the form:",
							HoverKind.EXAMPLE, "db.collection.drop()",
							HoverKind.DESCRIPTION, "The following operation drops the students collection in the current database.",
							HoverKind.EXAMPLE, "db.students.drop()"
						)
					),

					new EnvironmentElement("dropIndex", "function",
						"dropIndex(index)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.dropIndex/",
							HoverKind.DESCRIPTION, "Drops or removes the specified index from a collection.",
							HoverKind.DESCRIPTION, "NOTE\n  You cannot drop the default index on the _id field.",
							HoverKind.DESCRIPTION, "To drop the index catIdx, you can use either the index name:",
							HoverKind.EXAMPLE, "db.pets.dropIndex( \"catIdx\" )",
							HoverKind.DESCRIPTION, "Or you can use the index specification document { \"cat\" : -1 }:",
							HoverKind.EXAMPLE, "db.pets.dropIndex( { \"cat\" : -1 } )"
						)
					),

					new EnvironmentElement("dropIndexes", "function",
						"dropIndexes()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.dropIndexes/",
							HoverKind.DESCRIPTION, "Drops all indexes other than the required index on the _id field. Only call dropIndexes() as a method on a collection object."
						)
					),

					new EnvironmentElement("ensureIndex", "function",
						"ensureIndex(keys, options?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.ensureIndex/",
							HoverKind.DESCRIPTION, "Creates an index on the specified field if the index does not already exist.",
							HoverKind.DESCRIPTION, "The following example creates an ascending index on the field orderDate.",
							HoverKind.EXAMPLE, "db.collection.ensureIndex( { orderDate: 1 } )",
							HoverKind.DESCRIPTION, "The following example creates a compound index on the orderDate field (in ascending order) and the zipcode field (in descending order).",
							HoverKind.EXAMPLE, "db.collection.ensureIndex( { orderDate: 1, zipcode: -1 } )"
						)
					),

					new EnvironmentElement("explain", "function",
						"explain(verbosity?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.explain/",
							HoverKind.DESCRIPTION, "Returns information on the query plan for the following operations: aggregate(); count(); distinct(); find(); group(); remove(); and update() methods.",
							HoverKind.DESCRIPTION, "To use db.collection.explain(), append to db.collection.explain() the method(s) available to explain:",
							HoverKind.EXAMPLE, "db.products.explain().remove( { category: \"apparel\" }, { justOne: true } )"
						)
					),

					new EnvironmentElement("find", "function",
						"find(criteria?, projection?)", "find({|})",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.find/",
							HoverKind.DESCRIPTION, "Selects documents in a collection and returns a cursor to the selected documents.",
							HoverKind.DESCRIPTION, "The following query uses $gt to return documents where the value of qty is greater than 4.",
							HoverKind.EXAMPLE, "db.collection.find( { qty: { $gt: 4 } } )",
							HoverKind.DESCRIPTION, "The following operation uses dot notation to access fields in an embedded document.",
							HoverKind.EXAMPLE, "db.bios.find({\n" +
								"  \"name.first\": \"Yukihiro\",\n" +
								"  \"name.last\": \"Matsumoto\"\n" +
								"})"
						)
					),

					new EnvironmentElement("findAndModify", "function",
						"findAndModify(document)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.findAndModify/",
							HoverKind.DESCRIPTION, "Modifies and returns a single document. By default, the returned document does not include the modifications made on the update. To return the document with the modifications made on the update, use the new option.",
							HoverKind.DESCRIPTION, "The following method updates and returns an existing document in the people collection where the document matches the query criteria:",
							HoverKind.EXAMPLE, "db.people.findAndModify({\n" +
								"  query: { name: \"Tom\", state: \"active\", rating: { $gt: 10 } },\n" +
								"  sort: { rating: 1 },\n" +
								"  update: { $inc: { score: 1 } }\n" +
								"})"
						)
					),

					new EnvironmentElement("findOne", "function",
						"findOne(criteria?, projection?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.findOne/",
							HoverKind.DESCRIPTION, "Returns one document that satisfies the specified query criteria.",
							HoverKind.DESCRIPTION, "The following operation returns a single document from the bios collection:",
							HoverKind.EXAMPLE, "db.bios.findOne()",
							HoverKind.DESCRIPTION, "The following operation returns the first matching document from the bios collection where either the field first in the embedded document name starts with the letter G or where the field birth is less than new Date('01/01/1945'):",
							HoverKind.EXAMPLE, "db.bios.findOne({\n" +
								"  $or: [\n" +
								"    { 'name.first' : /^G/ },\n" +
								"    { birth: { $lt: new Date('01/01/1945') } }\n" +
								"  ]\n" +
								"})"
						)
					),

					new EnvironmentElement("findOneAndDelete", "function", 
						"findOneAndDelete(filter, options?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.findOneAndDelete/",
							HoverKind.DESCRIPTION, "Deletes a single document based on the filter and sort criteria, returning the deleted document.",
							HoverKind.DESCRIPTION, "The following operation finds the first document where name : M. Tagnum and deletes it:",
							HoverKind.EXAMPLE, "db.scores.findOneAndDelete(\n" +
								"  { \"name\" : \"M. Tagnum\" }\n" +
								")",
							HoverKind.DESCRIPTION, "The following operation first finds all documents where name : \"A. MacDyver\". It then sorts by points ascending before deleting the document with the lowest points value:",
							HoverKind.EXAMPLE, "db.scores.findOneAndDelete(\n" +
								"  { \"name\" : \"A. MacDyver\" },\n" +
								"  { sort : { \"points\" : 1 } }\n" +
								")"
						)
					),

					new EnvironmentElement("findOneAndReplace", "function", 
						"findOneAndReplace(filter, replacement, options?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.findOneAndReplace/",
							HoverKind.DESCRIPTION, "Modifies and replaces a single document based on the filter and sort criteria.",
							HoverKind.DESCRIPTION, "The following operation finds the first document with score less than 20000 and replaces it:",
							HoverKind.EXAMPLE, "db.scores.findOneAndReplace(\n" +
								"  { \"score\" : { $lt : 20000 } },\n" +
								"  { \"team\" : \"Observant Badgers\", \"score\" : 20000 }\n" +
								")",
							HoverKind.DESCRIPTION, "The following operation sorts the result of the filter by score ascending, and replaces the lowest scoring document:",
							HoverKind.EXAMPLE, "db.scores.findOneAndReplace(\n" +
								"  { \"score\" : { $lt : 20000 } },\n" +
								"  { \"team\" : \"Observant Badgers\", \"score\" : 20000 },\n" +
								"  { sort: { \"score\" : 1 } }\n" +
								")"
						)
					),

					new EnvironmentElement("findOneAndUpdate", "function", 
						"findOneAndUpdate(filter, update, options?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.findOneAndUpdate/",
							HoverKind.DESCRIPTION, "Updates a single document based on the filter and sort criteria.",
							HoverKind.DESCRIPTION, "The following operation finds the first document where name : R. Stiles and increments the score by 5:",
							HoverKind.EXAMPLE, "db.scores.findOneAndUpdate(\n" +
								"  { \"name\" : \"R. Stiles\" },\n" +
								"  { $inc: { \"points\" : 5 } }\n" +
								")",
							HoverKind.DESCRIPTION, "The following operation updates a document where name : \"A. MacGyver\". The operation sorts the matching documents by points ascending to update the matching document with the least points.",
							HoverKind.EXAMPLE, "db.scores.findOneAndUpdate(\n" +
								"  { \"name\" : \"A. MacDyver\" },\n" +
								"  { $inc : { \"points\" : 5 } },\n" +
								"  { sort : { \"points\" : 1 } }\n" +
								")"
						)
					),

					new EnvironmentElement("getIndexes", "function",
						"getIndexes()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.getIndexes/",
							HoverKind.DESCRIPTION, "Returns an array that holds a list of documents that identify and describe the existing indexes on the collection."
						)
					),

					new EnvironmentElement("getShardDistribution", "function",
						"getShardDistribution()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.getShardDistribution/",
							HoverKind.DESCRIPTION, "Prints the data distribution statistics for a sharded collection.",
							HoverKind.DESCRIPTION, "You must call the getShardDistribution() method on a sharded collection, as in the following example:",
							HoverKind.EXAMPLE, "db.myShardedCollection.getShardDistribution()"
						)
					),

					new EnvironmentElement("getShardVersion", "function",
						"getShardVersion()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.getShardVersion/",
							HoverKind.DESCRIPTION, "This method returns information regarding the state of data in a sharded cluster that is useful when diagnosing underlying issues with a sharded cluster.",
							HoverKind.DESCRIPTION, "For internal and diagnostic use only."
						)
					),

					new EnvironmentElement("group", "function",
						"group({ key, reduce, initial, keyf?, cond?, finalize?, collation? })",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.group/",
							HoverKind.DESCRIPTION, "Groups documents in a collection by the specified keys and performs simple aggregation functions such as computing counts and sums.",
							HoverKind.DESCRIPTION, "NOTE\nBecause db.collection.group() uses JavaScript, it is subject to a number of performance limitations. For most cases the $group operator in the aggregation pipeline provides a suitable alternative with fewer restrictions.",
							HoverKind.DESCRIPTION, "The following example groups by the ord_dt and item.sku fields, those documents that have ord_dt greater than 01/01/2011 and calculates the sum of the qty field for each grouping:",
							HoverKind.EXAMPLE, "db.orders.group({\n" +
								"  key: { ord_dt: 1, 'item.sku': 1 },\n" +
								"  cond: { ord_dt: { $gt: new Date( '01/01/2012' ) } },\n" +
								"  reduce: function( curr, result ) {\n" +
								"      result.total += curr.item.qty;\n" +
								"    },\n" +
								"  initial: { total : 0 }\n" +
								"})"
						)
					),

					new EnvironmentElement("insert", "function",
						"insert(document, { writeConcern?, ordered? }?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.insert/",
							HoverKind.DESCRIPTION, "Inserts a document or documents into a collection.",
							HoverKind.DESCRIPTION, "In the following example, the document passed to the insert() method does not contain the _id field:",
							HoverKind.EXAMPLE, "db.products.insert( { item: \"card\", qty: 15 } )",
							HoverKind.DESCRIPTION, "The following example performs a bulk insert of three documents by passing an array of documents to the insert() method.",
							HoverKind.EXAMPLE, "db.products.insert([\n" +
								"  { _id: 11, item: \"pencil\", qty: 50, type: \"no.2\" },\n" +
								"  { item: \"pen\", qty: 20 },\n" +
								"  { item: \"eraser\", qty: 25 }\n" +
								"])"
						)
					),

					new EnvironmentElement("insertOne", "function",
						"insertOne(document, { writeConcern? }?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.insertOne/",
							HoverKind.DESCRIPTION, "Inserts a document into a collection.",
							HoverKind.DESCRIPTION, "In the following example, the document passed to the insertOne() method does not contain the _id field:",
							HoverKind.EXAMPLE, "try {\n" +
								"  db.products.insertOne( { item: \"card\", qty: 15 } );\n" +
								"} catch (e) {\n" +
								"  print (e);\n" +
								"};"
						)
					),

					new EnvironmentElement("insertMany", "function",
						"insertMany(documents, { writeConcern?, ordered? }?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.insertMany/",
							HoverKind.DESCRIPTION, "Inserts multiple documents into a collection.",
							HoverKind.DESCRIPTION, "The following example uses db.collection.insertMany() to insert documents that do not contain the _id field:",
							HoverKind.EXAMPLE, "try {\n" +
								"  db.products.insertMany([\n" +
								"    { item: \"card\", qty: 15 },\n" +
								"    { item: \"envelope\", qty: 20 },\n" +
								"    { item: \"stamps\" , qty: 30 }\n" +
								"  ]);\n" +
								"} catch (e) {\n" +
								"  print (e);\n" +
								"}"
						)
					),

					new EnvironmentElement("isCapped", "function",
						"isCapped()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.isCapped/",
							HoverKind.DESCRIPTION, "Returns true if the collection is a capped collection, otherwise returns false."
						)
					),

					new EnvironmentElement("latencyStats", "function",
						"latencyStats({ histograms? }?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.latencyStats/",
							HoverKind.DESCRIPTION, "Returns latency statistics for a given collection. It is a wrapper around $collStats."
						)
					),

					new EnvironmentElement("mapReduce", "function", 
						"mapReduce(map, reduce, options)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.mapReduce/",
							HoverKind.DESCRIPTION, "The db.collection.mapReduce() method allows you to run map-reduce aggregation operations over a collection.",
							HoverKind.DESCRIPTION, "Perform the map-reduce operation on the orders collection to group by the cust_id, and calculate the sum of the price for each cust_id:",
							HoverKind.EXAMPLE, "var mapFunction1 = function() {\n" +
								"  emit(this.cust_id, this.price);\n" +
								"};\n" +
								"var reduceFunction1 = function(keyCustId, valuesPrices) {\n" +
								" return Array.sum(valuesPrices);\n" +
								"};\n" +
								"db.orders.mapReduce(\n" +
								"  mapFunction1,\n" +
								"  reduceFunction1,\n" +
								"  { out: \"map_reduce_example\" }\n" +
								")",
							HoverKind.DESCRIPTION, "This operation outputs the results to a collection named map_reduce_example."
						)
					),

					new EnvironmentElement("reIndex", "function",
						"reIndex()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.reIndex/",
							HoverKind.DESCRIPTION, "The db.collection.reIndex() drops all indexes on a collection and recreates them. This operation may be expensive for collections that have a large amount of data and/or a large number of indexes.",
							HoverKind.DESCRIPTION, "Call this method, which takes no arguments, on a collection object. For example:",
							HoverKind.EXAMPLE, "db.collection.reIndex()"
						)
					),

					new EnvironmentElement("replaceOne", "function",
						"replaceOne(filter, replacement, options?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.replaceOne/",
							HoverKind.DESCRIPTION, "Replaces a single document within the collection based on the filter.",
							HoverKind.DESCRIPTION, "The following operation replaces a single document where name: \"Central Perk Cafe\":",
							HoverKind.EXAMPLE, "try {\n" +
								"  db.restaurant.replaceOne(\n" +
								"    { \"name\" : \"Central Perk Cafe\" },\n" +
								"    { \"name\" : \"Central Pork Cafe\", \"Borough\" : \"Manhattan\" }\n" +
								"  );\n" +
								"} catch (e){\n" +
								"  print(e);\n" +
								"}",
							HoverKind.DESCRIPTION, "The following operation attempts to replace the document with name : \"Pizza Rat's Pizzaria\", with upsert : true:",
							HoverKind.EXAMPLE, "try {\n" +
								"  db.restaurant.replaceOne(\n" +
								"    { \"name\" : \"Pizza Rat's Pizzaria\" },\n" +
								"    { \"_id\": 4, \"name\" : \"Pizza Rat's Pizzaria\", \"Borough\" : \"Manhattan\", \"violations\" : 8 },\n" +
								"    { upsert: true }\n" +
								"  );\n" +
								"} catch (e){\n" +
								"  print(e);\n" +
								"}"
						)
					),

					new EnvironmentElement("remove", "function",
						"remove(query, { justOne?, writeConcern?, collation? }?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.remove/",
							HoverKind.DESCRIPTION, "Removes documents from a collection.",
							HoverKind.DESCRIPTION, "To remove all documents in a collection, call the remove method with an empty query document {}. The following operation deletes all documents from the bios collection:",
							HoverKind.EXAMPLE, "db.bios.remove( { } )",
							HoverKind.DESCRIPTION, "The following operation removes all the documents from the collection products where qty is greater than 20:",
							HoverKind.EXAMPLE, "db.products.remove( { qty: { $gt: 20 } } )"
						)
					),

					new EnvironmentElement("renameCollection", "function",
						"renameCollection(target, dropTarget?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.renameCollection/",
							HoverKind.DESCRIPTION, "Renames a collection.",
							HoverKind.DESCRIPTION, "Call the db.collection.renameCollection() method on a collection object. For example:",
							HoverKind.EXAMPLE, "db.rrecord.renameCollection(\"record\")",
							HoverKind.DESCRIPTION, "This operation will rename the rrecord collection to record. If the target name (i.e. record) is the name of an existing collection, then the operation will fail."
						)
					),

					new EnvironmentElement("save", "function",
						"save(document, { writeConcern? }?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.save/",
							HoverKind.DESCRIPTION, "Updates an existing document or inserts a new document, depending on its document parameter.",
							HoverKind.DESCRIPTION, "In the following example, save() method performs an insert since the document passed to the method does not contain the _id field:",
							HoverKind.EXAMPLE, "db.products.save( { item: \"book\", qty: 40 } )",
							HoverKind.DESCRIPTION, "In the following example, save() performs an update with upsert:true since the document contains an _id field:",
							HoverKind.EXAMPLE, "db.products.save( { _id: 100, item: \"water\", qty: 30 } )"
						)
					),

					new EnvironmentElement("stats", "function", 
						"stats(scale?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.stats/",
							HoverKind.DESCRIPTION, "Returns statistics about the collection.",
							HoverKind.DESCRIPTION, "The following operation returns stats on the restaurants collection:",
							HoverKind.EXAMPLE, "db.restaurants.stats()",
							HoverKind.DESCRIPTION, "The following operation changes the scale of data from bytes to kilobytes by specifying a scale of 1024:",
							HoverKind.EXAMPLE, "db.restaurants.stats( { scale : 1024 } )"
						)
					),

					new EnvironmentElement("storageSize", "function",
						"storageSize()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.storageSize/",
							HoverKind.DESCRIPTION, "The total amount of storage allocated to this collection for document storage."
						)
					),

					new EnvironmentElement("totalSize", "function", 
						"totalSize()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.totalSize/",
							HoverKind.DESCRIPTION, "The total size in bytes of the data in the collection plus the size of every indexes on the collection."
						)
					),

					new EnvironmentElement("totalIndexSize", "function",
						"totalIndexSize()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.totalIndexSize/",
							HoverKind.DESCRIPTION, "The total size of all indexes for the collection. "
						)
					),

					new EnvironmentElement("update", "function",
						"update(query, update, options?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.update/",
							HoverKind.DESCRIPTION, "Modifies an existing document or documents in a collection.",
							HoverKind.DESCRIPTION, "The following operation uses the $inc operator to increment the stock field; and the $set operator to replace the value of the item field, the publisher field in the info embedded document, the tags field, and the second element in the ratings array.",
							HoverKind.EXAMPLE, "db.books.update(\n" +
								"  { _id: 1 },\n" +
								"  {\n" +
								"    $inc: { stock: 5 },\n" +
								"    $set: {\n" +
								"      item: \"ABC123\",\n" +
								"      \"info.publisher\": \"2222\",\n" +
								"      tags: [ \"software\" ],\n" +
								"      \"ratings.1\": { by: \"xyz\", rating: 3 }\n" +
								"    }\n" +
								"  }\n" +
								")",
							HoverKind.DESCRIPTION, "The following operation uses the $unset operator to remove the tags field:",
							HoverKind.EXAMPLE, "db.books.update( { _id: 1 }, { $unset: { tags: 1 } } )"
						)
					),

					new EnvironmentElement("updateOne", "function",
						"updateOne(filter, update, options?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.updateOne/",
							HoverKind.DESCRIPTION, "Updates a single document within the collection based on the filter.",
							HoverKind.DESCRIPTION, "The following operation updates a single document where name: \"Central Perk Cafe\" with the violations field:",
							HoverKind.EXAMPLE, "try {\n" +
								"  db.restaurant.updateOne(\n" +
								"    { \"name\" : \"Central Perk Cafe\" },\n" +
								"    { $set: { \"violations\" : 3 } }\n" +
								"  );\n" +
								"} catch (e) {\n" +
								"  print(e);\n" +
								"}",
							HoverKind.DESCRIPTION, "The following operation attempts to update the document with name : \"Pizza Rat's Pizzaria\", while upsert: true :",
							HoverKind.EXAMPLE, "try {\n" +
								"  db.restaurant.updateOne(\n" +
								"    { \"name\" : \"Pizza Rat's Pizzaria\" },\n" +
								"    { $set: {\"_id\" : 4, \"violations\" : 7, \"borough\" : \"Manhattan\" } },\n" +
								"    { upsert: true }\n" +
								"  );\n" +
								"} catch (e) {\n" +
								"  print(e);\n" +
								"}"
						)
					),

					new EnvironmentElement("updateMany", "function",
						"updateMany(filter, update, options?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.updateMany/",
							HoverKind.DESCRIPTION, "Updates multiple documents within the collection based on the filter.",
							HoverKind.DESCRIPTION, "The following operation updates all documents where violations are greater than 4 and $set a flag for review:",
							HoverKind.EXAMPLE, "try {\n" +
								"  db.restaurant.updateMany(\n" +
								"    { violations: { $gt: 4 } },\n" +
								"    { $set: { \"Review\" : true } }\n" +
								"  );\n" +
								"} catch (e) {\n" +
								"  print(e);\n" +
								"}"
						)
					),

					new EnvironmentElement("validate", "function",
						"validate(full?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.validate/",
							HoverKind.DESCRIPTION, "Validates a collection.",
							HoverKind.DESCRIPTION, "The method scans a collection’s data structures for correctness and returns a single document that describes the relationship between the logical collection and the physical representation of the data."
						)
					),

					new EnvironmentElement("getPlanCache", "function",
						"getPlanCache()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.getPlanCache/",
							HoverKind.DESCRIPTION, "Returns an interface to access the query plan cache for a collection. The interface provides methods to view and clear the query plan cache."
						)
					),

					new EnvironmentElement("initializeOrderedBulkOp", "function",
						"initializeOrderedBulkOp()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.initializeOrderedBulkOp/",
							HoverKind.DESCRIPTION, "Initializes and returns a new Bulk() operations builder for a collection. The builder constructs an ordered list of write operations that MongoDB executes in bulk.",
							HoverKind.DESCRIPTION, "The following initializes a Bulk() operations builder on the users collection, adds a series of write operations, and executes the operations:",
							HoverKind.EXAMPLE, "var bulk = db.users.initializeOrderedBulkOp();\n" +
								"bulk.insert( { user: \"abc123\", status: \"A\", points: 0 } );\n" +
								"bulk.insert( { user: \"ijk123\", status: \"A\", points: 0 } );\n" +
								"bulk.insert( { user: \"mop123\", status: \"P\", points: 0 } );\n" +
								"bulk.find( { status: \"D\" } ).remove();\n" +
								"bulk.find( { status: \"P\" } ).update( { $set: { comment: \"Pending\" } } );\n" +
								"bulk.execute();"
						)
					),

					new EnvironmentElement("initializeUnorderedBulkOp", "function",
						"initializeUnorderedBulkOp()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "db.collection.initializeUnorderedBulkOp/",
							HoverKind.DESCRIPTION, "Initializes and returns a new Bulk() operations builder for a collection. The builder constructs an unordered list of write operations that MongoDB executes in bulk.",
							HoverKind.DESCRIPTION, "The following initializes a Bulk() operations builder and adds a series of insert operations to add multiple documents:",
							HoverKind.EXAMPLE, "var bulk = db.users.initializeUnorderedBulkOp();\n" +
								"bulk.insert( { user: \"abc123\", status: \"A\", points: 0 } );\n" +
								"bulk.insert( { user: \"ijk123\", status: \"A\", points: 0 } );\n" +
								"bulk.insert( { user: \"mop123\", status: \"P\", points: 0 } );\n" +
								"bulk.execute();"
						)
					)
					)
			).
			put("query-cursor", ImmutableList.
				of
				(
					new EnvironmentElement("_addSpecial", "function",
						"_addSpecial(name, value)"
					),

					new EnvironmentElement("addOption", "function", 
						"addOption(flag)"
					),

					new EnvironmentElement("batchSize", "function",
						"batchSize(size)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.batchSize/",
							HoverKind.DESCRIPTION, "Specifies the number of documents to return in each batch of the response from the MongoDB instance. In most cases, modifying the batch size will not affect the user or the application, as the mongo shell and most drivers return results as if MongoDB returned a single batch.",
							HoverKind.DESCRIPTION, "The following example sets the batch size for the results of a query (i.e. find()) to 10. The batchSize() method does not change the output in the mongo shell, which, by default, iterates over the first 20 documents.",
							HoverKind.EXAMPLE, "db.inventory.find().batchSize(10)"
						)
					),

					new EnvironmentElement("close", "function", 
						"close()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.close/",
							HoverKind.DESCRIPTION, "Instructs the server to close a cursor and free associated server resources.",
							HoverKind.DESCRIPTION, "The server will automatically close cursors that have no remaining results, as well as cursors that have been idle for a period of time and lack the cursor.noCursorTimeout() option."
						)
					),

					new EnvironmentElement("collation", "function",
						"collation(<collation document>)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.collation/",
							HoverKind.DESCRIPTION, "Specifies the collation for the cursor returned by the db.collection.find(). To use, append to the db.collection.find().",
							HoverKind.DESCRIPTION, "The following operation specifies a query filter of 'x: \"a\"'. The operation also includes a collation option with 'locale: \"en_US\"' (US English locale) and 'strength: 1' (compare base characters only; i.e. ignore case and diacritics):",
							HoverKind.EXAMPLE, "db.foo.find( { x: \"a\" } ).collation( {\n" +
								"  locale: \"en_US\",\n" +
								"  strength: 1\n" +
								"} )"
						)
					),

					new EnvironmentElement("comment", "function",
						"comment(comment)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.comment/",
							HoverKind.DESCRIPTION, "Adds a comment field to the query.",
							HoverKind.DESCRIPTION, "The following operation attaches a comment to a query on the restaurants collection:",
							HoverKind.EXAMPLE, "db.restaurants.find(\n" +
								"  { \"borough\" : \"Manhattan\" }\n" +
								").comment( \"Find all Manhattan restaurants\" )"
						)
					),

					new EnvironmentElement("count", "function",
						"count(applySkipLimit?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.count/",
							HoverKind.DESCRIPTION, "Counts the number of documents referenced by a cursor.",
							HoverKind.DESCRIPTION, "The following operation counts the number of all documents in the orders collection:",
							HoverKind.EXAMPLE, "db.orders.find().count()",
							HoverKind.DESCRIPTION, "The following operation counts the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012') taking into account the effect of the limit(5):",
							HoverKind.EXAMPLE, "db.orders.find({\n" +
								"  ord_dt: { $gt: new Date('01/01/2012') }\n" +
								"}).limit(5).count(true)"
						)
					),

					new EnvironmentElement("explain", "function",
						"explain(verbosity?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.explain/",
							HoverKind.DESCRIPTION, "Provides information on the query plan for the db.collection.find() method.",
							HoverKind.DESCRIPTION, "The following example runs cursor.explain() in “executionStats” verbosity mode to return the query planning and execution information for the specified db.collection.find() operation:",
							HoverKind.EXAMPLE, "db.products.find(\n" +
								"  { quantity: { $gt: 50 }, category: \"apparel\" }\n" +
								").explain(\"executionStats\")"
						)
					),

					new EnvironmentElement("forEach", "function",
						"forEach(function)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.forEach/",
							HoverKind.DESCRIPTION, "Iterates the cursor to apply a JavaScript function to each document from the cursor.",
							HoverKind.DESCRIPTION, "The following example invokes the forEach() method on the cursor returned by find() to print the name of each user in the collection:",
							HoverKind.EXAMPLE, "db.users.find().forEach(function(myDoc) {\nprint( \"user: \" + myDoc.name );\n});"
						)
					),

					new EnvironmentElement("hasNext", "function",
						"hasNext()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.hasNext/",
							HoverKind.DESCRIPTION, "cursor.hasNext() returns true if the cursor returned by the db.collection.find() query can iterate further to return more documents."
						)
					),

					new EnvironmentElement("hint", "function",
						"hint(index)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.hint/",
							HoverKind.DESCRIPTION, "Call this method on a query to override MongoDB’s default index selection and query optimization process.",
							HoverKind.DESCRIPTION, "The following example returns all documents in the collection named users using the index on the age field.",
							HoverKind.EXAMPLE, "db.users.find().hint( { age: 1 } )",
							HoverKind.DESCRIPTION, "You can also specify the index using the index name:",
							HoverKind.EXAMPLE, "db.users.find().hint( \"age_1\" )"
						)
					),

					new EnvironmentElement("itcount", "function", 
						"itcount()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.itcount/",
							HoverKind.DESCRIPTION, "Counts the number of documents remaining in a cursor."
						)
					),

					new EnvironmentElement("limit", "function",
						"limit(maxNumDocuments)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.limit/",
							HoverKind.DESCRIPTION, "Use the limit() method on a cursor to specify the maximum number of documents the cursor will return.",
							HoverKind.DESCRIPTION, "Use limit() to maximize performance and prevent MongoDB from returning more results than required for processing."
						)
					),

					new EnvironmentElement("map", "function",
						"map(function)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.map/",
							HoverKind.DESCRIPTION, "Applies function to each document visited by the cursor and collects the return values from successive application into an array.",
							HoverKind.EXAMPLE, "db.users.find().map(function(u) {\n  return u.name;\n});"
						)
					),

					new EnvironmentElement("maxScan", "function", 
						"maxScan(maxScan)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.maxScan/",
							HoverKind.DESCRIPTION, "Specifies a maximum number of documents or index keys the query plan will scan. Once the limit is reached, the query terminates execution and returns the current batch of results.",
							HoverKind.DESCRIPTION, "Assuming this query were answered with a collection scan, the following limits the number of documents to scan to 5:",
							HoverKind.EXAMPLE, "db.collection.find({\n" +
								"  \"status\" : \"OK\"\n" +
								"}).maxScan(5)"
						)
					),

					new EnvironmentElement("maxTimeMS", "function",
						"maxTimeMS(timeLimit)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.maxTimeMS/",
							HoverKind.DESCRIPTION, "Specifies a cumulative time limit in milliseconds for processing operations on a cursor.",
							HoverKind.DESCRIPTION, "The following query specifies a time limit of 50 milliseconds:",
							HoverKind.EXAMPLE, "db.collection.find({\n" +
								"  description: /August [0-9]+, 1969/\n" +
								"}).maxTimeMS(50)"
						)
					),

					new EnvironmentElement("max", "function",
						"max(<index bounds>)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.max/",
							HoverKind.DESCRIPTION, "Specifies the exclusive upper bound for a specific index in order to constrain the results of find(). max() provides a way to specify an upper bound on compound key indexes.",
							HoverKind.DESCRIPTION, "Using the ordering of { item: 1, type: 1 } index, max() limits the query to the documents that are below the bound of item equal to apple and type equal to jonagold:",
							HoverKind.EXAMPLE, "db.products.find().max({\n" +
								"  item: 'apple', type: 'jonagold'\n" +
								"}).hint({\n" +
								"  item: 1, type: 1\n" +
								"})"
						)
					),

					new EnvironmentElement("min", "function",
						"min(<index bounds>)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.min/",
							HoverKind.DESCRIPTION, "Specifies the inclusive lower bound for a specific index in order to constrain the results of find(). min() provides a way to specify lower bounds on compound key indexes.",
							HoverKind.DESCRIPTION, "Using the ordering of the { item: 1, type: 1 } index, min() limits the query to the documents that are at or above the index key bound of item equal to apple and type equal to jonagold, as in the following:",
							HoverKind.EXAMPLE, "db.products.find().min({\n" +
								"  item: 'apple', type: 'jonagold'\n" +
								"}).hint({\n" +
								"  item: 1, type: 1\n" +
								"})"
						)
					),

					new EnvironmentElement("next", "function",
						"next()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.next/",
							HoverKind.DESCRIPTION, "The next document in the cursor returned by the db.collection.find() method."
						)
					),

					new EnvironmentElement("noCursorTimeout", "function",
						"noCursorTimeout()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.noCursorTimeout/",
							HoverKind.DESCRIPTION, "Instructs the server to avoid closing a cursor automatically after a period of inactivity."
						)
					),

					new EnvironmentElement("objsLeftInBatch", "function", 
						"objsLeftInBatch()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.objsLeftInBatch/",
							HoverKind.DESCRIPTION, "cursor.objsLeftInBatch() returns the number of documents remaining in the current batch."
						)
					),

					new EnvironmentElement("readConcern", "function",
						"readConcern(level)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.readConcern/",
							HoverKind.DESCRIPTION, "Specify a read concern for the db.collection.find() method."
						)
					),

					new EnvironmentElement("readPref", "function",
						"readPref(mode, tagSet?)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.readPref/",
							HoverKind.DESCRIPTION, "Append readPref() to a cursor to control how the client routes the query to members of the replica set.",
							HoverKind.DESCRIPTION, "NOTE\n  You must apply readPref() to the cursor before retrieving any documents from the database."
						)
					),

					new EnvironmentElement("returnKey", "function",
						"returnKey()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.returnKey/",
							HoverKind.DESCRIPTION, "Modifies the cursor to return index keys rather than the documents."
						)
					),

					new EnvironmentElement("showDiskLoc", "function",
						"showDiskLoc()"
					),

					new EnvironmentElement("showRecordId", "function",
						"showRecordId()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.showRecordId/",
							HoverKind.DESCRIPTION, "Modifies the output of a query by adding a field $recordId to matching documents. $recordId is the internal key which uniquely identifies a document in a collection.",
							HoverKind.DESCRIPTION, "The following operation appends the showRecordId() method to the db.collection.find() method in order to include storage engine record information in the matching documents:",
							HoverKind.EXAMPLE, "db.collection.find(\n" +
								"  { a: 1 }\n" +
								").showRecordId()"
						)
					),

					new EnvironmentElement("size", "function",
						"size()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.size/",
							HoverKind.DESCRIPTION, "A count of the number of documents that match the db.collection.find() query after applying any cursor.skip() and cursor.limit() methods."
						)
					),

					new EnvironmentElement("skip", "function",
						"skip(numDocumentsToSkip)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.skip/",
							HoverKind.DESCRIPTION, "Call the cursor.skip() method on a cursor to control where MongoDB begins returning results.",
							HoverKind.DESCRIPTION, "NOTE\n  You must apply cursor.skip() to the cursor before retrieving any documents from the database."
						)
					),

					new EnvironmentElement("snapshot", "function",
						"snapshot()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.snapshot/",
							HoverKind.DESCRIPTION, "Append the snapshot() method to a cursor to toggle the “snapshot” mode.",
							HoverKind.DESCRIPTION, "This ensures that the query will not return a document multiple times, even if intervening write operations result in a move of the document  due to the growth in document size."
						)
					),

					new EnvironmentElement("sort", "function",
						"sort(sort)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.sort/",
							HoverKind.DESCRIPTION, "Specifies the order in which the query returns matching documents.",
							HoverKind.DESCRIPTION, "The following query specifies a sort on the amount field in descending order.",
							HoverKind.EXAMPLE, "db.orders.find().sort({ amount: -1 })",
							HoverKind.DESCRIPTION, "The following query specifies the sort order using the fields from an embedded document item. The query sorts first by the category field in ascending order, and then within each category, by the type field in ascending order.",
							HoverKind.EXAMPLE, "db.orders.find().sort(\n" +
								"  { \"item.category\": 1, \"item.type\": 1 }\n" +
								")"
						)
					),
					
					new EnvironmentElement("tailable", "function", "tailable(isAwaitData)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.tailable/",
							HoverKind.DESCRIPTION, "Marks the cursor as tailable. A tailable cursor performs a collection scan over a capped collection. It remains open even after reaching the end of the collection. Applications can continue to iterate the tailable cursor as new data is inserted into the collection.",
							HoverKind.DESCRIPTION, "For use against a capped collection only. Using tailable against a non-capped collection will return an error."
						)
					),

					new EnvironmentElement("toArray", "function",
						"toArray()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.toArray/",
							HoverKind.DESCRIPTION, "The toArray() method returns an array that contains all the documents from a cursor.",
							HoverKind.DESCRIPTION, "The method iterates completely the cursor, loading all the documents into RAM and exhausting the cursor."
						)
					)
				)
			).
			put(
				"command-cursor", ImmutableList.of
				(
					new EnvironmentElement("close", "function",
						"close()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.close/",
							HoverKind.DESCRIPTION, "Instructs the server to close a cursor and free associated server resources.",
							HoverKind.DESCRIPTION, "The server will automatically close cursors that have no remaining results, as well as cursors that have been idle for a period of time and lack the cursor.noCursorTimeout() option."
						)
					),
					
					new EnvironmentElement("forEach", "function",
						"forEach(function)",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.forEach/",
							HoverKind.DESCRIPTION, "Iterates the cursor to apply a JavaScript function to each document from the cursor.",
							HoverKind.DESCRIPTION, "The following example invokes the forEach() method on the cursor returned by find() to print the name of each user in the collection:",
							HoverKind.EXAMPLE, "db.users.find().forEach(function(myDoc) {\nprint( \"user: \" + myDoc.name );\n});"
						)
					),
					
					new EnvironmentElement("hasNext", "function",
						"hasNext()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.hasNext/",
							HoverKind.DESCRIPTION, "cursor.hasNext() returns true if the cursor returned by the db.collection.find() query can iterate further to return more documents."
						)
					),
					
					new EnvironmentElement("itcount", "function",
						"itcount()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.itcount/",
							HoverKind.DESCRIPTION, "Counts the number of documents remaining in a cursor."
						)
					),
					
					new EnvironmentElement("next", "function",
						"next()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.next/",
							HoverKind.DESCRIPTION, "The next document in the cursor returned by the db.collection.find() method."
						)
					),
						
					new EnvironmentElement("objsLeftInBatch", "function",
						"objsLeftInBatch()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.objsLeftInBatch/",
							HoverKind.DESCRIPTION, "cursor.objsLeftInBatch() returns the number of documents remaining in the current batch."
						)
					),
						
					new EnvironmentElement("toArray", "function",
						"toArray()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.toArray/",
							HoverKind.DESCRIPTION, "The toArray() method returns an array that contains all the documents from a cursor.",
							HoverKind.DESCRIPTION, "The method iterates completely the cursor, loading all the documents into RAM and exhausting the cursor."
						)
					)
				)
			).
			put(
				"prettyable", ImmutableList.of
				(
					new EnvironmentElement("pretty", "function", "pretty()",
						buildDocument(
							GloConst.DOCS_LINK.getValue() + "cursor.pretty/",
							HoverKind.DESCRIPTION, "Configures the cursor to display results in an easy-to-read format."
						)
					)
				)
			).
			put("database", DATABASE_METHODS).
			put("planCache", ImmutableList.of
				(
					new EnvironmentElement("help", "function", "help()"),
					new EnvironmentElement("listQueryShapes", "function", "listQueryShapes()"),
					new EnvironmentElement("getPlansByQuery", "function", "getPlansByQuery(query, projection?, sort?)"),
					new EnvironmentElement("clearPlansByQuery", "function", "clearPlansByQuery(query, projection?, sort?)"),
					new EnvironmentElement("clear", "function", "clear()")
				)
			).
			put("bulk", ImmutableList.
				of
				(
					new EnvironmentElement("insert", "function", "insert(document)"),
					new EnvironmentElement("find", "function", "find(query)"),
					new EnvironmentElement("execute", "function", "execute(writeConcern?)"),
					new EnvironmentElement("getOperations", "function", "getOperations()"),
					new EnvironmentElement("tojson", "function", "tojson()"),
					new EnvironmentElement("toString", "function", "toString()")
				)
			).
			put("bulk_find", ImmutableList.
				of
				(
					new EnvironmentElement("collation", "function", "collation(document)"),
					new EnvironmentElement("removeOne", "function", "removeOne()"),
					new EnvironmentElement("remove", "function", "remove()"),
					new EnvironmentElement("replaceOne", "function", "replaceOne(document)"),
					new EnvironmentElement("updateOne", "function", "updateOne(update)"),
					new EnvironmentElement("update", "function", "update(update)"),
					new EnvironmentElement("upsert", "function", "upsert()")
				)
			).
			put("bulk_find_upsert", ImmutableList.of
				(
					new EnvironmentElement("update", "function", "update(update)"),
					new EnvironmentElement("updateOne", "function", "updateOne(update)"),
					new EnvironmentElement("replaceOne", "function", "replaceOne(document)")
				)
			).

			put("root.rs", ImmutableList.
				of
				(
					new EnvironmentElement("add", "function", "add(host, arbiterOnly?)"),
					new EnvironmentElement("addArb", "function", "addArb(host)"),
					new EnvironmentElement("conf", "function", "conf()"),
					new EnvironmentElement("freeze", "function", "freeze(seconds)"),
					new EnvironmentElement("help", "function", "help()"),
					new EnvironmentElement("initiate", "function", "initiate(configuration?)"),
					new EnvironmentElement("printReplicationInfo", "function", "printReplicationInfo()"),
					new EnvironmentElement("printSlaveReplicationInfo", "function", "printSlaveReplicationInfo()"),
					new EnvironmentElement("reconfig", "function", "reconfig(configuration, force?)"),
					new EnvironmentElement("remove", "function", "remove(hostname)"),
					new EnvironmentElement("slaveOk", "function", "slaveOk()"),
					new EnvironmentElement("status", "function", "status()"),
					new EnvironmentElement("stepDown", "function", "stepDown(stepDownSecs?, secondaryCatchUpPeriodSecs?)"),
					new EnvironmentElement("syncFrom", "function", "syncFrom(host)")
				)
			).

			put("root.sh", ImmutableList.of
				(
					new EnvironmentElement("_adminCommand", "function", "_adminCommand(command, checkMongos)"),
					new EnvironmentElement("getBalancerLockDetails", "function", "getBalancerLockDetails()"),
					new EnvironmentElement("_checkFullName", "function", "_checkFullName(namespace)"),
					new EnvironmentElement("_checkMongos", "function", "_checkMongos()"),
					new EnvironmentElement("_lastMigration", "function", "_lastMigration(namespace)"),
					new EnvironmentElement("addShard", "function", "addShard(host)"),
					new EnvironmentElement("addShardTag", "function", "addShardTag(shard, tag)"),
					new EnvironmentElement("addShardToZone", "function", "addShardToZone(shard, zone)"),
					new EnvironmentElement("addTagRange", "function", "addTagRange(namespace, min, max, tag)"),
					new EnvironmentElement("updateZoneKeyRange", "function", "updateZoneKeyRange(namespace, min, max, zone)"),
					new EnvironmentElement("removeTagRange", "function", "removeTagRange(namespace, min, max, tag)"),
					new EnvironmentElement("removeRangeFromZone", "function", "removeRangeFromZone(namespace, min, max)"),
					new EnvironmentElement("disableBalancing", "function", "disableBalancing(namespace)"),
					new EnvironmentElement("enableBalancing", "function", "enableBalancing(namespace)"),
					new EnvironmentElement("enableSharding", "function", "enableSharding(database)"),
					new EnvironmentElement("getBalancerHost", "function", "getBalancerHost()"),
					new EnvironmentElement("getBalancerState", "function", "getBalancerState()"),
					new EnvironmentElement("help", "function", "help()"),
					new EnvironmentElement("isBalancerRunning", "function", "isBalancerRunning()"),
					new EnvironmentElement("moveChunk", "function", "moveChunk(namespace, query, destination)"),
					new EnvironmentElement("removeShardTag", "function", "removeShardTag(shard, tag)"),
					new EnvironmentElement("removeShardFromZone", "function", "removeShardFromZone(shard, zone)"),
					new EnvironmentElement("setBalancerState", "function", "setBalancerState(state)"),
					new EnvironmentElement("shardCollection", "function", "shardCollection(namespace, key, unique?, options?)"),
					new EnvironmentElement("splitAt", "function", "splitAt(namespace, query)"),
					new EnvironmentElement("splitFind", "function", "splitFind(namespace, query)"),
					new EnvironmentElement("startBalancer", "function", "startBalancer(timeout?, interval?)"),
					new EnvironmentElement("status", "function", "status(verbose?)"),
					new EnvironmentElement("stopBalancer", "function", "stopBalancer(timeout, interval)"),
					new EnvironmentElement("waitForBalancer", "function", "waitForBalancer(wait?, timeout, interval)"),
					new EnvironmentElement("waitForBalancerOff", "function", "waitForBalancerOff(timeout, interval)"),
					new EnvironmentElement("waitForDLock", "function", "waitForDLock(lockname, wait?, timeout, interval)"),
					new EnvironmentElement("waitForPingChange", "function", "waitForPingChange(activePings, timeout, interval)")
				)
			).

			put("connection", ImmutableList.
				of
				(
					new EnvironmentElement("getDB", "function", "getDB(database)"),
					new EnvironmentElement("getReadPrefMode", "function", "getReadPrefMode()"),
					new EnvironmentElement("getReadPrefTagSet", "function", "getReadPrefTagSet()"),
					new EnvironmentElement("setReadPref", "function", "setReadPref(mode, tagSet?)"),
					new EnvironmentElement("setSlaveOk", "function", "setSlaveOk()")
				)
			).

			put("operators", OPERATORS).build();
	}
}
