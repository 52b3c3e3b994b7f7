/*
 * Turns the token list of one SELECT statement into a SqlStatement by recursive descent, with an
 * index into the tokens as its only moving state. parseStatement reads the clauses in a fixed
 * order. The WHERE condition goes down parseOr, parseAnd, parseNot and parsePredicate, so OR binds
 * loosest and NOT tightest, and each level returns a MongoDB filter Document built bottom-up.
 * Lookahead goes through peek and peekAt, which yield a synthetic END token past the last token,
 * and each syntax error is a SqlSyntaxException carrying the position of the token at fault.
 */
package t3.utils.bson2.sql;

import java.util.ArrayList;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.types.ObjectId;

import t3.utils.parsing.SqlSyntaxException;

/**
 * Recursive descent parser for one SELECT statement:
 *
 * <pre>
 * SELECT [DISTINCT] * | item [[AS] alias], ...
 * FROM collection
 * [WHERE condition]
 * [GROUP BY field, ...]
 * [ORDER BY field [ASC|DESC], ...]
 * [LIMIT n [OFFSET m] | LIMIT m, n] [OFFSET m]
 * </pre>
 *
 * An item is a field path (a.b.c) or COUNT(*), COUNT/SUM/AVG/MIN/MAX(field). A condition combines
 * comparisons (= != &lt;&gt; &lt; &lt;= &gt; &gt;=), [NOT] IN (...), [NOT] LIKE, IS [NOT] NULL,
 * [NOT] BETWEEN ... AND ... with AND, OR, NOT and parentheses. Values are strings, numbers, TRUE,
 * FALSE, NULL, ObjectId('hex') and ISODate('yyyy-MM-ddTHH:mm:ssZ').
 */
final class SqlParser {

    /**
     * These names count as functions only when '(' follows. All five are also keywords, so as bare
     * field names they must be quoted.
     */
    private static final List<String> AGGREGATES = Arrays.asList("COUNT", "SUM", "AVG", "MIN", "MAX");

    private final List<SqlToken> tokens;
    /**
     * Position given to the synthetic END token, so errors raised at the end of input carry this
     * position.
     */
    private final int endPosition;
    /**
     * Index of the next unread token. It only moves forward and is never reset, so an instance
     * serves a single parseStatement call.
     */
    private int index;

    SqlParser(List<SqlToken> tokens, int endPosition) {
        this.tokens = tokens;
        this.endPosition = endPosition;
    }

    /**
     * title is passed through unchanged. Any token left before END is an error, for example a
     * second statement or a clause out of order.
     */
    SqlStatement parseStatement(String title) throws SqlSyntaxException {
        expectKeyword("SELECT");
        boolean distinct = acceptKeyword("DISTINCT");
        List<SqlStatement.SelectItem> items = new ArrayList<>();
        if (!acceptSymbol("*")) {
            do {
                items.add(parseSelectItem());
            } while (acceptSymbol(","));
        }
        expectKeyword("FROM");
        String collection = parseName();
        Document filter = new Document();
        if (acceptKeyword("WHERE")) {
            filter = parseOr();
        }
        List<String> groupBy = new ArrayList<>();
        if (acceptKeyword("GROUP")) {
            expectKeyword("BY");
            do {
                groupBy.add(parseName());
            } while (acceptSymbol(","));
        }
        // Both words are keywords with no clause here, so they get a specific message instead of
        // the generic unexpected-token one at the end.
        if (peek().isKeyword("HAVING") || peek().isKeyword("JOIN")) {
            throw error(peek().text.toUpperCase(Locale.ROOT) + " is not supported");
        }
        // Same test SqlStatement uses to decide on grouping, so sortField resolves names the way
        // the produced query will see them.
        boolean grouping = distinct || !groupBy.isEmpty() || items.stream().anyMatch(SqlStatement.SelectItem::isAggregate);
        Document orderBy = new Document();
        if (acceptKeyword("ORDER")) {
            expectKeyword("BY");
            do {
                String field = sortField(parseName(), items, grouping);
                int direction = 1;
                if (acceptKeyword("DESC")) {
                    direction = -1;
                } else {
                    acceptKeyword("ASC");
                }
                // orderBy keeps insertion order, so sort keys apply in written order; a repeated
                // field keeps its first position and takes the later direction.
                orderBy.put(field, direction);
            } while (acceptSymbol(","));
        }
        int limit = 0;
        int offset = 0;
        if (acceptKeyword("LIMIT")) {
            limit = parseCount();
            // Comma form example: LIMIT 10, 5 gives offset 10 and limit 5. A missing LIMIT and
            // LIMIT 0 both leave limit at 0.
            if (acceptSymbol(",")) {
                // LIMIT offset, count
                offset = limit;
                limit = parseCount();
            }
        }
        // A later OFFSET overrides either form, so LIMIT 10, 5 OFFSET 2 ends with offset 2.
        if (acceptKeyword("OFFSET")) {
            offset = parseCount();
        }
        // peek yields END once all tokens are used, so this catches trailing tokens such as a
        // HAVING after ORDER BY.
        if (peek().kind != SqlToken.Kind.END) {
            throw error("Unexpected " + peek());
        }
        return new SqlStatement(title, collection, distinct, items, filter, groupBy, orderBy, limit, offset);
    }

    /**
     * ORDER BY names an output column once rows are grouped, and a source field otherwise.
     */
    private static String sortField(String name, List<SqlStatement.SelectItem> items, boolean grouping) {
        // The first matching item wins. With GROUP BY city and the items city AS town, COUNT(*) AS
        // n, ORDER BY city and ORDER BY town both give town, and ORDER BY n gives n.
        for (SqlStatement.SelectItem item : items) {
            if (grouping && (name.equals(item.outputName()) || name.equals(item.field) && !item.isAggregate())) {
                return item.outputName();
            }
            // Without grouping the sort runs before renaming, so an alias turns back into its
            // source field: SELECT a AS x FROM c ORDER BY x sorts on a.
            if (!grouping && name.equals(item.alias)) {
                return item.field;
            }
        }
        return name;
    }

    private SqlStatement.SelectItem parseSelectItem() throws SqlSyntaxException {
        SqlToken token = peek();
        String function = null;
        String field;
        // A known aggregate word is a function only when '(' follows. Otherwise it goes to
        // parseName, which rejects it as a keyword unless it is quoted.
        if (token.kind == SqlToken.Kind.WORD && AGGREGATES.contains(token.text.toUpperCase(Locale.ROOT))
                && peekAt(1).isSymbol("(")) {
            function = token.text.toUpperCase(Locale.ROOT);
            index += 2;
            // Only COUNT takes '*', which is stored as a null field; SUM(*) and the like fail in
            // parseName.
            if (function.equals("COUNT") && acceptSymbol("*")) {
                field = null;
            } else {
                field = parseName();
            }
            expectSymbol(")");
        } else {
            field = parseName();
        }
        String alias = null;
        // Without AS, a quoted name or a non-keyword word right after the item is an alias, so
        // SELECT a b FROM c names a as b, while FROM, being a keyword, ends the item.
        if (acceptKeyword("AS")) {
            alias = parseIdentifier();
        } else if (peek().kind == SqlToken.Kind.QUOTED_NAME
                || (peek().kind == SqlToken.Kind.WORD && !SqlIdentifiers.isKeyword(peek().text))) {
            alias = parseIdentifier();
        }
        return new SqlStatement.SelectItem(function, field, alias);
    }

    private Document parseOr() throws SqlSyntaxException {
        List<Document> terms = new ArrayList<>();
        terms.add(parseAnd());
        while (acceptKeyword("OR")) {
            terms.add(parseAnd());
        }
        if (terms.size() == 1) {
            return terms.get(0);
        }
        // Nested $or lists are spliced in: a = 1 OR (b = 2 OR c = 3) gives {$or: [{a: 1}, {b: 2},
        // {c: 3}]} instead of an $or inside an $or.
        List<Document> flat = new ArrayList<>();
        for (Document term : terms) {
            // Only a term whose sole key is $or is flattened; NOT BETWEEN builds such a term too.
            if (term.size() == 1 && term.get("$or") instanceof List) {
                flat.addAll((List<Document>) term.get("$or"));
            } else {
                flat.add(term);
            }
        }
        return new Document("$or", flat);
    }

    private Document parseAnd() throws SqlSyntaxException {
        List<Document> terms = new ArrayList<>();
        terms.add(parseNot());
        while (acceptKeyword("AND")) {
            terms.add(parseNot());
        }
        if (terms.size() == 1) {
            return terms.get(0);
        }
        // Terms on different keys are merged into one document; a repeated key needs $and.
        Document merged = new Document();
        for (Document term : terms) {
            for (String key : term.keySet()) {
                // Example: a = 1 AND b > 2 merges to {a: 1, b: {$gt: 2}}, but a > 1 AND a < 5
                // repeats a and returns {$and: [{a: {$gt: 1}}, {a: {$lt: 5}}]}. Two OR groups
                // clash on $or the same way.
                if (merged.containsKey(key)) {
                    // The $and holds the original terms, not the partly merged document.
                    return new Document("$and", terms);
                }
            }
            merged.putAll(term);
        }
        return merged;
    }

    /**
     * NOT binds tighter than AND and may repeat; NOT a = 1 gives {$nor: [{a: 1}]}, which matches
     * what the inner filter does not.
     */
    private Document parseNot() throws SqlSyntaxException {
        if (acceptKeyword("NOT")) {
            return new Document("$nor", Arrays.asList(parseNot()));
        }
        // Parentheses restart at parseOr, so an OR inside them is grouped before a surrounding AND
        // applies.
        if (acceptSymbol("(")) {
            Document inner = parseOr();
            expectSymbol(")");
            return inner;
        }
        return parsePredicate();
    }

    private Document parsePredicate() throws SqlSyntaxException {
        // A value on the left, e.g. 5 < a, is turned around.
        if (isValueStart(peek())) {
            Object value = parseValue();
            String op = parseComparison();
            String field = parseName();
            // Example: 5 < a becomes {a: {$gt: 5}}. Only comparison operators may follow a value
            // on the left.
            return comparison(field, mirror(op), value);
        }
        String field = parseName();
        // IS is checked before NOT, so the NOT read below applies only to IN, LIKE and BETWEEN.
        if (acceptKeyword("IS")) {
            boolean not = acceptKeyword("NOT");
            expectKeyword("NULL");
            // IS NULL becomes an equality with null, and IS NOT NULL becomes a $ne null test.
            return new Document(field, not ? new Document("$ne", null) : null);
        }
        boolean not = acceptKeyword("NOT");
        if (acceptKeyword("IN")) {
            expectSymbol("(");
            List<Object> values = new ArrayList<>();
            // At least one value is read, so IN () fails with an expected-value error.
            do {
                values.add(parseValue());
            } while (acceptSymbol(","));
            expectSymbol(")");
            return new Document(field, new Document(not ? "$nin" : "$in", values));
        }
        if (acceptKeyword("LIKE")) {
            // The pattern must be a string literal token; anything else is rejected at that
            // token's own position.
            SqlToken pattern = next();
            if (pattern.kind != SqlToken.Kind.STRING) {
                throw error("Expected a string pattern after LIKE", pattern);
            }
            Pattern regex = likeToRegex(pattern.text);
            return new Document(field, not ? new Document("$not", regex) : regex);
        }
        if (acceptKeyword("BETWEEN")) {
            Object low = parseValue();
            expectKeyword("AND");
            Object high = parseValue();
            // NOT BETWEEN 1 AND 5 becomes {$or: [{f: {$lt: 1}}, {f: {$gt: 5}}]}; the plain form is
            // inclusive at both ends through $gte and $lte.
            if (not) {
                return new Document("$or", Arrays.asList(new Document(field, new Document("$lt", low)),
                        new Document(field, new Document("$gt", high))));
            }
            return new Document(field, new Document("$gte", low).append("$lte", high));
        }
        if (not) {
            throw error("Expected IN, LIKE or BETWEEN after NOT");
        }
        String op = parseComparison();
        return comparison(field, op, parseValue());
    }

    /**
     * = yields the implicit equality form {field: value}. The default branch serves >=, the last
     * of the seven operators parseComparison admits.
     */
    private static Document comparison(String field, String op, Object value) {
        switch (op) {
            case "=":
                return new Document(field, value);
            case "!=":
            case "<>":
                return new Document(field, new Document("$ne", value));
            case "<":
                return new Document(field, new Document("$lt", value));
            case "<=":
                return new Document(field, new Document("$lte", value));
            case ">":
                return new Document(field, new Document("$gt", value));
            default:
                return new Document(field, new Document("$gte", value));
        }
    }

    /**
     * Swaps an ordering operator so the field can go on the left; =, != and <> are symmetric and
     * pass through unchanged.
     */
    private static String mirror(String op) {
        switch (op) {
            case "<":
                return ">";
            case "<=":
                return ">=";
            case ">":
                return "<";
            case ">=":
                return "<=";
            default:
                return op;
        }
    }

    /** % matches any text and _ one character; everything else matches itself. */
    static Pattern likeToRegex(String like) {
        // The pattern is anchored at both ends, so the whole value must match: 'a_c%' becomes
        // ^a.c.*$.
        StringBuilder regex = new StringBuilder("^");
        for (char c : like.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                // Regex metacharacters are escaped so they match literally, e.g. 'a.b' gives
                // ^a\.b$.
                if ("\\^$.|?*+()[]{}".indexOf(c) >= 0) {
                    regex.append('\\');
                }
                regex.append(c);
            }
        }
        // DOTALL lets % and _ match line breaks too. No case flag is set, so matching is
        // case-sensitive.
        return Pattern.compile(regex.append("$").toString(), Pattern.DOTALL);
    }

    private String parseComparison() throws SqlSyntaxException {
        SqlToken token = next();
        if (token.kind == SqlToken.Kind.SYMBOL
                && Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=").contains(token.text)) {
            return token.text;
        }
        throw error("Expected a comparison operator but found " + token, token);
    }

    /**
     * Decides, without consuming anything, whether a predicate starts with a value. ObjectId and
     * ISODate count only when '(' follows, so the same word without parentheses can still be read
     * as a name.
     */
    private boolean isValueStart(SqlToken token) {
        return token.kind == SqlToken.Kind.STRING || token.kind == SqlToken.Kind.NUMBER
                || token.isSymbol("-") || token.isSymbol("+") || token.isKeyword("TRUE")
                || token.isKeyword("FALSE") || token.isKeyword("NULL")
                || ((token.isKeyword("ObjectId") || token.isKeyword("ISODate")) && peekAt(1).isSymbol("("));
    }

    /**
     * Consumes one literal and returns a String, Integer, Long, Double, Boolean, null, ObjectId or
     * Date.
     */
    private Object parseValue() throws SqlSyntaxException {
        SqlToken token = next();
        switch (token.kind) {
            case STRING:
                return token.text;
            case NUMBER:
                return number(token.text, false, token);
            case SYMBOL:
                // A sign must be followed directly by a NUMBER token; + keeps the value as it is
                // and - negates it.
                if (token.text.equals("-") || token.text.equals("+")) {
                    SqlToken digits = next();
                    if (digits.kind != SqlToken.Kind.NUMBER) {
                        throw error("Expected a number", digits);
                    }
                    return number(digits.text, token.text.equals("-"), digits);
                }
                break;
            case WORD:
                if (token.isKeyword("TRUE")) {
                    return Boolean.TRUE;
                } else if (token.isKeyword("FALSE")) {
                    return Boolean.FALSE;
                } else if (token.isKeyword("NULL")) {
                    return null;
                } else if (token.isKeyword("ObjectId") || token.isKeyword("ISODate")) {
                    expectSymbol("(");
                    SqlToken arg = next();
                    if (arg.kind != SqlToken.Kind.STRING) {
                        throw error("Expected a string", arg);
                    }
                    expectSymbol(")");
                    // ObjectId rejects malformed hex and the date parsers throw on bad text; both
                    // become a syntax error at the argument's position.
                    try {
                        if (token.isKeyword("ObjectId")) {
                            return new ObjectId(arg.text);
                        }
                        return parseDate(arg.text);
                    } catch (RuntimeException ex) {
                        throw error("Invalid " + token.text + " value '" + arg.text + "'", arg);
                    }
                }
                break;
            default:
                break;
        }
        throw error("Expected a value but found " + token, token);
    }

    /** ISO date-time with offset; without one, or a date alone, is read as UTC. */
    private static Date parseDate(String text) {
        // Text of at most 10 characters is taken as a date alone, in the form yyyy-MM-dd, at
        // midnight UTC.
        if (text.length() <= 10) {
            return Date.from(LocalDate.parse(text).atStartOfDay().toInstant(ZoneOffset.UTC));
        }
        try {
            return Date.from(OffsetDateTime.parse(text).toInstant());
        } catch (RuntimeException ex) {
            return Date.from(LocalDateTime.parse(text).toInstant(ZoneOffset.UTC));
        }
    }

    /**
     * Examples: 42 gives Integer 42, 3000000000 gives a Long, and 1.5 or 1e3 give a Double. The
     * sign is applied before parsing, so -2147483648 still fits an int.
     */
    private Object number(String text, boolean negative, SqlToken token) throws SqlSyntaxException {
        String signed = negative ? "-" + text : text;
        try {
            if (text.contains(".") || text.contains("e") || text.contains("E")) {
                return Double.parseDouble(signed);
            }
            long value = Long.parseLong(signed);
            if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                return (int) value;
            }
            return value;
        } catch (NumberFormatException ex) {
            // A whole number outside the long range ends here; the message shows the text without
            // its sign.
            throw error("Invalid number " + text, token);
        }
    }

    /**
     * Reads digits only, so 1.5 or 1e3 are rejected; values above Integer.MAX_VALUE give the
     * too-large error.
     */
    private int parseCount() throws SqlSyntaxException {
        SqlToken token = next();
        if (token.kind != SqlToken.Kind.NUMBER || !token.text.matches("\\d+")) {
            throw error("Expected a whole number but found " + token, token);
        }
        try {
            return Integer.parseInt(token.text);
        } catch (NumberFormatException ex) {
            throw error("Number too large", token);
        }
    }

    /** A field path or collection name: names joined by dots. */
    private String parseName() throws SqlSyntaxException {
        // Each dotted part goes through parseIdentifier, so a part that is a keyword must be
        // quoted; a.count fails.
        StringBuilder name = new StringBuilder(parseIdentifier());
        while (acceptSymbol(".")) {
            name.append('.').append(parseIdentifier());
        }
        return name.toString();
    }

    /**
     * SqlIdentifiers.isKeyword upper-cases the word first, so select or Select are rejected as
     * names too.
     */
    private String parseIdentifier() throws SqlSyntaxException {
        SqlToken token = next();
        if (token.kind == SqlToken.Kind.QUOTED_NAME
                || (token.kind == SqlToken.Kind.WORD && !SqlIdentifiers.isKeyword(token.text))) {
            return token.text;
        }
        throw error("Expected a name but found " + token, token);
    }

    private SqlToken peek() {
        return peekAt(0);
    }

    /**
     * Past the list it returns a fresh END token at endPosition instead of throwing, so lookahead
     * such as peekAt(1) near the end needs no bounds check.
     */
    private SqlToken peekAt(int ahead) {
        int i = index + ahead;
        return i < tokens.size() ? tokens.get(i) : new SqlToken(SqlToken.Kind.END, "", endPosition);
    }

    private SqlToken next() {
        SqlToken token = peek();
        if (index < tokens.size()) {
            index++;
        }
        return token;
    }

    private boolean acceptKeyword(String keyword) {
        if (peek().isKeyword(keyword)) {
            index++;
            return true;
        }
        return false;
    }

    private boolean acceptSymbol(String symbol) {
        if (peek().isSymbol(symbol)) {
            index++;
            return true;
        }
        return false;
    }

    private void expectKeyword(String keyword) throws SqlSyntaxException {
        if (!acceptKeyword(keyword)) {
            throw error("Expected " + keyword + " but found " + peek());
        }
    }

    private void expectSymbol(String symbol) throws SqlSyntaxException {
        if (!acceptSymbol(symbol)) {
            throw error("Expected '" + symbol + "' but found " + peek());
        }
    }

    /**
     * Places the error at the current, unconsumed token. The two-argument form is used once a
     * token has already been taken with next.
     */
    private SqlSyntaxException error(String message) {
        return error(message, peek());
    }

    private static SqlSyntaxException error(String message, SqlToken token) {
        return new SqlSyntaxException(message, token.position);
    }
}
