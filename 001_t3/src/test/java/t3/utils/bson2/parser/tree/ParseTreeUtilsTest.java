/*
 * Checks how an aggregation pipeline is read from script text: elements lists the array's items,
 * and properties gives each object's keys with the exact source text of their values.
 */
package t3.utils.bson2.parser.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import t3.utils.bson2.script.parser.Parser;

class ParseTreeUtilsTest {

    @Test
    void stagesAreReadWithTheirSourceText() {
        String script = "[{$match: {a: 1}}, {'$group': {_id: '$a', // key\n n: {$sum: 1}}}]";
        // argument parses the whole script as one expression, here the array literal.
        ArrayLiteral pipeline = (ArrayLiteral) new Parser(script).parse().argument();

        List<String> stages = ParseTreeUtils.elements(pipeline).stream()
                .flatMap(stage -> ParseTreeUtils.properties((ObjectLiteral) stage, script).stream())
                .map(entry -> entry.key + "=" + entry.valueText)
                .collect(Collectors.toList());

        // Keys keep their quotes as written, and the value text keeps the line comment and the
        // line break, showing that it is cut from the source text.
        assertEquals(List.of("$match={a: 1}", "'$group'={_id: '$a', // key\n n: {$sum: 1}}"), stages);
    }
}
