/*
 * Covers how filters turn into query builder rules and how rule values are stored.
 * ConditionFactory.fromFilter turns one field's filter value into a Condition with an operator and
 * one or two value fields. ValueEditorState round-trips typed values through its map, and
 * quoteValue quotes text for the shell. One test needs a display: it loads a whole query into a
 * QueryBuilder and reads back the query text the builder regenerates.
 */
package t3.eldanex.mongodb.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.Date;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import app.utils.document.FieldType;
import t3.utils.codec.query.CollectionView;
import testsupport.TempHome;

/**
 * Loading a query into the visual query builder: each filter entry becomes a rule (operator and
 * value fields), and the rules' values are saved and restored as typed text.
 */
class QueryBuilderLoadTest {

    /**
     * A fresh TempHome is registered for each test instance, as the field is not static.
     */
    @RegisterExtension
    final TempHome home = new TempHome();

    private static Condition rule(String field, Object filter) {
        return ConditionFactory.fromFilter(field, filter);
    }

    @Test
    void turnsOperatorDocumentsIntoRules() {
        // Two bounds load as one range rule: $gte 18 becomes the first value and $lt 65 the
        // second, even though $lt comes first in the document.
        Condition range = rule("age", Document.parse("{$lt: 65, $gte: 18}"));
        assertEquals(ConditionType.LELT, range.getOperator());
        assertEquals(18, range.getField().getValue());
        assertEquals(65, range.getSecondField().getValue());
        // Swapping which bound is inclusive gives LTLE instead of LELT.
        assertEquals(ConditionType.LTLE, rule("age", Document.parse("{$lte: 65, $gt: 18}")).getOperator());
        assertEquals(ConditionType.GT, rule("age", Document.parse("{$gt: 18}")).getOperator());

        Condition in = rule("tags", Document.parse("{$in: ['a', 'b']}"));
        assertEquals(ConditionType.IN, in.getOperator());
        // $in values are shown as a comma-separated list of quoted strings, trimmed before the
        // comparison.
        assertEquals("\"a\", \"b\"", in.getField().getValue().toString().trim());

        // $ne against null and $ne against a value load as different operators, and a plain null
        // filter gives IS_NULL.
        assertEquals(ConditionType.IS_NOT_NULL, rule("n", Document.parse("{$ne: null}")).getOperator());
        assertEquals(ConditionType.NOT_EQUAL, rule("n", Document.parse("{$ne: 3}")).getOperator());
        assertEquals(ConditionType.IS_NULL, rule("n", null).getOperator());
        assertEquals(ConditionType.DOES_NOT_EXIST, rule("n", Document.parse("{$exists: false}")).getOperator());

        // A negated $type loads as DOES_NOT_HAVE_TYPE, with the type code given back as a
        // FieldType on the value field.
        Condition type = rule("n", Document.parse("{$not: {$type: 2}}"));
        assertEquals(ConditionType.DOES_NOT_HAVE_TYPE, type.getOperator());
        assertEquals(FieldType.STRING, type.getField().getFieldType());

        // A bare value becomes an equality rule whose field type follows its Java type, here a
        // Long.
        Condition equals = rule("n", 5L);
        assertEquals(ConditionType.EQUALS, equals.getOperator());
        assertEquals(FieldType.NUMBER_LONG, equals.getField().getFieldType());

        // an operator the builder has no rule for stays as written
        Condition custom = rule("n", Document.parse("{$size: 2}"));
        assertEquals(ConditionType.CUSTOM, custom.getOperator());
        // The custom value is the shell form of the document, with the int written as
        // NumberInt(2).
        assertEquals("{ \"$size\" : NumberInt(2) }", custom.getField().getValue());
    }

    @Test
    void readsBackTheRegexesTheStringRulesWrite() {
        // A case-insensitive pattern wrapped in .* reads back as CONTAINS with its escape removed:
        // .*a\.b.* gives a.b.
        Condition contains = rule("n", Pattern.compile(".*a\\.b.*", Pattern.CASE_INSENSITIVE));
        assertEquals(ConditionType.CONTAINS, contains.getOperator());
        assertEquals("a.b", contains.getField().getValue());

        // $not around a ^...* pattern gives DOES_NOT_START_WITH, and the escaped parenthesis comes
        // back as the plain text x(.
        Condition notStarts = rule("n", new Document("$not", new BsonRegularExpression("^x\\(.*", "i")));
        assertEquals(ConditionType.DOES_NOT_START_WITH, notStarts.getOperator());
        assertEquals("x(", notStarts.getField().getValue());
        // A pattern starting with .* and ending in $, with flag i, gives ENDS_WITH.
        assertEquals(ConditionType.ENDS_WITH, rule("n", new BsonRegularExpression(".*z$", "i")).getOperator());

        // other flags or shapes are kept as a custom regex
        Condition flags = rule("n", new BsonRegularExpression("^a.*", "im"));
        // The flags im instead of i keep the regex as CUSTOM, written in /pattern/flags form.
        assertEquals(ConditionType.CUSTOM, flags.getOperator());
        assertEquals("/^a.*/im", flags.getField().getValue());
        // A negated regex without flags also stays custom, written as a $not document.
        assertEquals("{ $not: /a+/ }", rule("n", new Document("$not", new BsonRegularExpression("a+", ""))).getField().getValue());
    }

    @Test
    void savesRuleValuesAsTypedText() {
        // The state is created with the RANGE editor, which is read back below under the key
        // "editor".
        ValueEditorState state = new ValueEditorState(ValueEditorState.RANGE);
        state.putValue("value", FieldType.NUMBER_INT, 42);
        state.putValue("value2", FieldType.DATE, new Date(0));
        state.putValue("flag", FieldType.BOOLEAN, true);

        // Restoring from toMap must give each value back with its own Java type: Integer, Date and
        // Boolean.
        ValueEditorState restored = new ValueEditorState(state.toMap());
        assertEquals(42, restored.getValue("value"));
        assertEquals(new Date(0), restored.getValue("value2"));
        assertEquals(Boolean.TRUE, restored.getValue("flag"));
        // A key that was never put reads as an empty STRING value rather than null.
        assertEquals(FieldType.STRING, restored.getValueType("missing"));
        assertEquals("", restored.getValue("missing"));
        assertEquals(ValueEditorState.RANGE, restored.get("editor"));
        // A state built without an editor has nothing under "editor".
        assertNull(new ValueEditorState().get("editor"));
    }

    @Test
    void quotesFieldNamesForTheShell() {
        assertEquals("\"address.city\"", QueryBuilder.quoteValue("address.city"));
        // Inner double quotes are escaped with a backslash inside the outer quotes.
        assertEquals("\"say \\\"hi\\\"\"", QueryBuilder.quoteValue("say \"hi\""));
    }

    /** An element match loaded beside another condition stays a rule group of its own. */
    @Test
    void loadsAnElementMatchBesideOtherConditions() {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        Shell shell = new Shell(Display.getDefault());
        try {
            // All four callbacks do nothing; only the query text the builder produces is checked.
            QueryBuilder builder = QueryBuilder.create(shell, q -> { }, p -> { }, s -> { }, () -> { });
            CollectionView view = CollectionView.of("shop", "orders");
            view.setQuery(Document.parse("{status: 'A', items: {$elemMatch: {qty: 2}}}"), null);
            builder.loadQuery(view);
            // The $elemMatch part stays its own group beside the status rule, and qty comes out as
            // NumberInt(2).
            assertEquals("{ \"status\": \"A\", \"items\": { $elemMatch: {\"qty\": NumberInt(2) } } }", builder.getQuery());
        } finally {
            // Disposing the shell in finally also disposes the widgets created on it, even when an
            // assertion fails.
            shell.dispose();
        }
    }
}
