/*
 * Holds the parts of one SELECT produced by SqlParser and turns them into a MongoDB query on
 * demand. getCursor asks needsPipeline. A statement without DISTINCT, GROUP BY, an aggregate or a
 * real alias becomes a find view with filter, projection, sort, skip and limit. Anything else
 * becomes an aggregation pipeline, whose sort uses source fields when it only renames and output
 * names after grouping, matching how SqlParser resolved ORDER BY.
 */
package t3.utils.bson2.sql;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.codec.query.AggregateQuery;
import t3.utils.codec.query.CollectionCursor;
import t3.utils.codec.query.CollectionView;

/**
 * A parsed SQL SELECT statement and the MongoDB query it stands for: a find query, or an
 * aggregation pipeline when it groups, aggregates, renames or selects distinct rows.
 */
public final class SqlStatement {

    /** An item of the select list: a field or an aggregate function, with its output name. */
    static final class SelectItem {
        /**
         * Upper-case aggregate name, or null for a plain field; field is null only for COUNT(*).
         */
        final String function;
        final String field;
        final String alias;

        SelectItem(String function, String field, String alias) {
            this.function = function;
            this.field = field;
            this.alias = alias;
        }

        boolean isAggregate() {
            return function != null;
        }

        /** The name of the item in the result, e.g. "total" or "count(*)". */
        String outputName() {
            if (alias != null) {
                return alias;
            }
            // Without an alias, an aggregate is named from its lowered text with dots turned into
            // underscores: SUM(a.b) gives sum(a_b), and COUNT(*) gives count(*).
            if (function != null) {
                return (function + "(" + (field == null ? "*" : field) + ")").toLowerCase().replace('.', '_');
            }
            return field;
        }
    }

    private final String title;
    private final String collection;
    private final boolean distinct;
    /** Empty for SELECT *. */
    private final List<SelectItem> items;
    private final Document filter;
    private final List<String> groupBy;
    private final Document orderBy;
    private final int limit;
    private final int offset;

    SqlStatement(String title, String collection, boolean distinct, List<SelectItem> items, Document filter,
            List<String> groupBy, Document orderBy, int limit, int offset) {
        this.title = title;
        this.collection = collection;
        this.distinct = distinct;
        this.items = items;
        this.filter = filter;
        this.groupBy = groupBy;
        this.orderBy = orderBy;
        this.limit = limit;
        this.offset = offset;
    }

    /** The SQL text of the statement. */
    public String getTitle() {
        return title;
    }

    public String getCollectionName() {
        return collection;
    }

    /**
     * A new cursor for the statement on every call, with no database set yet.
     */
    public CollectionCursor getCursor() {
        if (!needsPipeline()) {
            CollectionView view = CollectionView.create(null, collection);
            view.setQuery(filter, findProjection());
            view.setSort(orderBy);
            view.setSkip(offset);
            view.setLimit(limit);
            return view;
        }
        return buildPipeline();
    }

    /**
     * An alias equal to its field needs no rename, so SELECT a AS a still runs as a find; an
     * aggregate or any other alias needs the pipeline.
     */
    private boolean needsPipeline() {
        if (distinct || !groupBy.isEmpty()) {
            return true;
        }
        for (SelectItem item : items) {
            if (item.isAggregate() || (item.alias != null && !item.alias.equals(item.field))) {
                return true;
            }
        }
        return false;
    }

    /** {a: 1, b: 1, _id: 0} for "SELECT a, b"; empty for "SELECT *". */
    private Document findProjection() {
        Document projection = new Document();
        for (SelectItem item : items) {
            projection.put(item.field, 1);
        }
        // _id is excluded unless selected, so SELECT _id, a gives {_id: 1, a: 1}. An empty
        // projection stays empty, so all fields come back.
        if (!projection.isEmpty() && !projection.containsKey("_id")) {
            projection.put("_id", 0);
        }
        return projection;
    }

    private AggregateQuery buildPipeline() {
        AggregateQuery query = AggregateQuery.create(null, collection);
        // $match always leads, even with an empty filter, so later stages only see matching
        // documents.
        query.match(filter);
        boolean grouping = distinct || !groupBy.isEmpty() || items.stream().anyMatch(SelectItem::isAggregate);
        if (!grouping) {
            // Renaming only: sort on the source fields, then rename.
            if (!orderBy.isEmpty()) {
                query.sort(orderBy);
            }
            query.skip(offset);
            query.limit(limit);
            query.project(renamingProjection());
            return query;
        }
        // Group keys are the GROUP BY fields; DISTINCT without GROUP BY groups on the plain
        // selected fields instead, so SELECT DISTINCT a, b groups on a and b.
        List<String> keys = new ArrayList<>(groupBy);
        if (distinct && keys.isEmpty()) {
            for (SelectItem item : items) {
                if (!item.isAggregate()) {
                    keys.add(item.field);
                }
            }
        }
        // Example: SELECT city, COUNT(*) AS n FROM p GROUP BY city gives $group {_id: '$city', n:
        // {$sum: 1}} and $project {_id: 0, city: '$_id', n: 1}.
        Document group = new Document("_id", groupKey(keys));
        Document project = new Document("_id", 0);
        for (SelectItem item : items) {
            String name = item.outputName();
            if (item.isAggregate()) {
                group.put(name, accumulator(item));
                project.put(name, 1);
            } else {
                int index = keys.indexOf(item.field);
                if (index < 0) {
                    // A plain field outside GROUP BY gets the value of the group's first document.
                    group.put(groupFieldName(item.field), new Document("$first", "$" + item.field));
                    project.put(name, "$" + groupFieldName(item.field));
                } else {
                    // With one key, _id is the value itself; with several it is a document keyed
                    // by groupFieldName, so for GROUP BY a.b, c the field a.b is read from
                    // $_id.a_b.
                    project.put(name, keys.size() == 1 ? "$_id" : "$_id." + groupFieldName(item.field));
                }
            }
        }
        query.addStage("$group", group);
        query.project(project);
        // Sorting after $project means the ORDER BY names here are output names.
        if (!orderBy.isEmpty()) {
            query.sort(orderBy);
        }
        query.skip(offset);
        query.limit(limit);
        return query;
    }

    /**
     * Maps each output name to its source path, e.g. SELECT a AS x, b gives {x: '$a', b: '$b',
     * _id: 0}; _id is kept only when an item is output as _id.
     */
    private Document renamingProjection() {
        Document project = new Document();
        for (SelectItem item : items) {
            project.put(item.outputName(), "$" + item.field);
        }
        if (!project.containsKey("_id")) {
            project.put("_id", 0);
        }
        return project;
    }

    /**
     * No keys gives a null _id, which MongoDB treats as one group over all matched documents, as
     * for SELECT COUNT(*) FROM c.
     */
    private static Object groupKey(List<String> keys) {
        if (keys.isEmpty()) {
            return null;
        }
        if (keys.size() == 1) {
            return "$" + keys.get(0);
        }
        Document key = new Document();
        for (String field : keys) {
            key.put(groupFieldName(field), "$" + field);
        }
        return key;
    }

    /** Group output names cannot hold dots. */
    private static String groupFieldName(String field) {
        // Example: a.b becomes a_b, used both when building the key and when reading it back.
        return field.replace('.', '_');
    }

    private static Document accumulator(SelectItem item) {
        // function is always one of the five names SqlParser admits, so the default branch is not
        // reached for parsed statements.
        switch (item.function) {
            case "COUNT":
                if (item.field == null) {
                    return new Document("$sum", 1);
                }
                // Counts the documents where the field is present and not null.
                Document isNull = new Document("$eq", java.util.Arrays.asList(
                        new Document("$ifNull", java.util.Arrays.asList("$" + item.field, null)), null));
                // $ifNull maps a missing field to null, so missing and null both add 0 and any
                // other value adds 1.
                return new Document("$sum", new Document("$cond", java.util.Arrays.asList(isNull, 0, 1)));
            case "SUM":
                return new Document("$sum", "$" + item.field);
            case "AVG":
                return new Document("$avg", "$" + item.field);
            case "MIN":
                return new Document("$min", "$" + item.field);
            case "MAX":
                return new Document("$max", "$" + item.field);
            default:
                throw new IllegalStateException("Unknown aggregate function " + item.function);
        }
    }
}
