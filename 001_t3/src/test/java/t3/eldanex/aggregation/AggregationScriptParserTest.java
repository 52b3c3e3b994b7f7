/*
 * Feeds pipeline scripts to AggregationScriptParser and checks its two outputs. getAggregation
 * returns an AggregateRequest of editable stages, disabled ones included. buildAggregation returns
 * an AggregateQuery holding only enabled stages as BSON documents, plus driver options. Error
 * cases cover scripts with no aggregate call or more than one, malformed stages or options, and
 * syntax errors.
 */
package t3.eldanex.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;

import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationStrength;
import org.junit.jupiter.api.Test;

import t3.utils.codec.query.AggregateQuery;

/** Loading a saved or pasted pipeline script back into stages (open file, paste, history, bookmark). */
class AggregationScriptParserTest {

    /** A script in the form the editor writes when it saves or copies a pipeline. */
    static final String SAVED = "// Stages that have been excluded from the aggregation pipeline query\n"
            + "__3tsoftwarelabs_disabled_aggregation_stages = [\n\n"
            + "\t{\n\t\t// Stage 2 - excluded\n\t\tstage: 2,  source: {\n\t\t\t$sort: { qty: -1 }\n\t\t}\n\t},\n]\n\n"
            + "db.getCollection(\"orders\").aggregate(\n\n\t// Pipeline\n\t[\n"
            + "\t\t// Stage 1\n\t\t{\n\t\t\t$match: {\n\t\t\t    status: \"A\"\n\t\t\t}\n\t\t},\n\n"
            + "\t\t// Stage 3\n\t\t{\n\t\t\t$group: { _id: \"$item\", total: { $sum: \"$qty\" } }\n\t\t},\n"
            + "\t],\n\n\t// Options\n\t{\n\t\tallowDiskUse: true\n\t}\n\n\t// Created with the editor\n\n);\n";

    @Test
    void savedScriptLoadsStagesInOrderWithDisabledOnesInPlace() throws Exception {
        AggregateRequest request = new AggregationScriptParser(SAVED).getAggregation();

        assertEquals("orders", request.getName());
        List<Stage> stages = request.getStages();
        // The disabled block names stage 2, so its $sort is slotted between the pipeline's stages
        // 1 and 3, giving three stages numbered 1 to 3.
        assertEquals(3, stages.size());
        assertEquals("$match", stages.get(0).getOperator());
        // The specification is the stage's inner object with the script's tab indent removed; the
        // line keeps only its four spaces of relative indent.
        assertEquals("{\n    status: \"A\"\n}", stages.get(0).getSpecification());
        assertEquals("$sort", stages.get(1).getOperator());
        assertFalse(stages.get(1).isEnabled());
        assertTrue(stages.get(2).isEnabled());
        assertEquals(List.of(1, 2, 3), stages.stream().map(Stage::getStageNum).toList());
        // Compared through String.valueOf, so the check holds whether the option is held as a
        // Boolean or as text.
        assertEquals("true", String.valueOf(request.getOptions().get("allowDiskUse")));
    }

    @Test
    void builtAggregationLeavesOutDisabledStagesAndKeepsOptions() throws Exception {
        AggregateQuery query = new AggregationScriptParser(SAVED).buildAggregation();

        assertEquals("orders", query.getCollection());
        // Each stage document has one key, its operator; reading the first key of each gives
        // $match then $group, with the disabled $sort dropped.
        assertEquals(List.of("$match", "$group"), query.getStages().stream().map(d -> d.keySet().iterator().next()).toList());
        // The unquoted key and quoted string in the script become an ordinary Document with a
        // status field.
        assertEquals(new Document("status", "A"), query.getStages().get(0).get("$match"));
        assertTrue(query.getOptions().getAllowDiskUse());
    }

    @Test
    void collationWrittenInTheOptionsIsReadBack() throws Exception {
        String script = "db.getCollection(\"orders\").aggregate(\n\t[ ],\n\t// Options\n\t{\n\t\tcollation: {\n\t\t\t\n"
                + "\t\t\tlocale: \"fr\",\n\t\t\tstrength: 2,\n\t\t\tcaseFirst: \"upper\",\n\t\t}\n\t}\n);\n";

        AggregateQuery query = new AggregationScriptParser(script).buildAggregation();

        assertTrue(query.getStages().isEmpty());
        assertEquals("fr", query.getOptions().getCollation().getLocale());
        // Strength 2 maps to SECONDARY and caseFirst "upper" to UPPER; the blank line and trailing
        // comma inside the collation object are accepted.
        assertEquals(CollationStrength.SECONDARY, query.getOptions().getCollation().getStrength());
        assertEquals(CollationCaseFirst.UPPER, query.getOptions().getCollation().getCaseFirst());
    }

    @Test
    void stagesAsSeparateArgumentsAreAccepted() throws Exception {
        // Without an array, each argument after the collection name is read as a stage here, and
        // with no options object the options map is empty.
        AggregateRequest request = new AggregationScriptParser("db.sales.aggregate({$limit: 5}, {$skip: 1})").getAggregation();

        assertEquals("sales", request.getName());
        assertEquals(List.of("$limit", "$skip"), request.getStages().stream().map(Stage::getOperator).toList());
        assertTrue(request.getOptions().isEmpty());
    }

    @Test
    void scriptsWithoutExactlyOneAggregateAreRefused() {
        // A find call has no aggregate and two statements have two; both raise
        // IllegalStateException, told apart by their messages.
        Exception none = assertThrows(IllegalStateException.class,
                () -> new AggregationScriptParser("db.sales.find({})").getAggregation());
        assertTrue(none.getMessage().contains("does not contain"));
        Exception two = assertThrows(IllegalStateException.class,
                () -> new AggregationScriptParser("db.a.aggregate([]);\ndb.b.aggregate([]);").getAggregation());
        assertTrue(two.getMessage().contains("only one"));
    }

    @Test
    void malformedStagesAndOptionsAreReportedForTheCollection() {
        // Stage and option problems raise AggregationParseException, which also carries the
        // collection name read from the script.
        AggregationParseException twoKeys = assertThrows(AggregationParseException.class,
                () -> new AggregationScriptParser("db.sales.aggregate([{$match: {}, $limit: 1}])").getAggregation());
        assertEquals("sales", twoKeys.getCollectionName());
        assertTrue(twoKeys.getMessage().contains("exactly one element"));

        AggregationParseException notObject = assertThrows(AggregationParseException.class,
                () -> new AggregationScriptParser("db.sales.aggregate([{$limit: 1}, 5])").getAggregation());
        assertTrue(notObject.getMessage().contains("object literals"));

        // A collation strength given as a string instead of an integer is rejected with a type
        // message.
        AggregationParseException badCollation = assertThrows(AggregationParseException.class,
                () -> new AggregationScriptParser("db.sales.aggregate([{$limit: 1}], {collation: {locale: \"en\", strength: \"x\"}})").getAggregation());
        assertTrue(badCollation.getMessage().contains("expected: Integer"));
    }

    @Test
    void syntaxErrorsComeBeforeAnythingElse() {
        // The missing closing bracket and parenthesis make the script unparsable; any Exception
        // passes as long as its message starts with the syntax prefix.
        Exception e = assertThrows(Exception.class,
                () -> new AggregationScriptParser("db.sales.aggregate([{$limit: 1}").getAggregation());
        assertTrue(e.getMessage().startsWith("Syntax errors"));
    }
}
