/*
 * Applies MaskingMethod values to documents converted from BSON, and to single values through
 * demoApply, with options set on a TransformationConfig. Each test builds an ExportField tree,
 * wraps it in ColumnInput and picks nodes by child index, so each index follows the order of
 * addChild.
 */
package t3.eldanex.fieldtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.document.ArrayValue;
import app.utils.document.RootDocument;
import app.utils.document.FieldType;
import t3.utils.bson2.BsonConverter;
import t3.utils.sqlexport.model.ColumnTypes;
import t3.utils.sqlexport.model.ExportField;

class MaskingMethodTest {

    @Test
    void masksFieldsInsideArrayElementsAndExcludesFields() {
        RootDocument doc = BsonConverter.toRootField(new Document("_id", 1).append("secret", "x")
                .append("addresses", List.of(new Document("street", "Main"), new Document("street", "Hill"))));
        ExportField root = new ExportField(null, "root", ColumnTypes.ANY);
        ExportField addresses = new ExportField(root, "addresses", ColumnTypes.ANY);
        root.addChild(new ExportField(root, "secret", ColumnTypes.STRING));
        root.addChild(addresses);
        addresses.addChild(new ExportField(addresses, "street", ColumnTypes.STRING));
        MaskingNode rootNode = new ColumnInput(root).getRootNode();

        // addresses is index 1 and street its only child; the method reaches street in both array
        // elements, "Main" and "Hill" each becoming four asterisks.
        MaskingMethod.MASK_ENTIRE_STRING.apply(doc, rootNode.getChildren().get(1).getChildren().get(0));
        // secret is index 0; excluding it removes the key rather than nulling it.
        MaskingMethod.EXCLUDE_FIELD.apply(doc, rootNode.getChildren().get(0));

        assertEquals("****", ((ArrayValue) doc.findField("addresses")).getElement(0).getChild("street").getValue());
        assertEquals("****", ((ArrayValue) doc.findField("addresses")).getElement(1).getChild("street").getValue());
        assertFalse(doc.hasField("secret"));
    }

    @Test
    void masksStringsByOptions() {
        // The config holds one option object per method, fetched by method and cast to its own
        // type.
        TransformationConfig config = new TransformationConfig();
        ((ShowFirstCharsOption) config.getTransformation(MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS)).setShowFirstCharsValue(2);
        // Showing two characters of "abcde" leaves "ab" followed by three asterisks.
        assertEquals("ab***", MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS.demoApply("abcde", config, ColumnTypes.STRING));

        ((ShowLastCharsOption) config.getTransformation(MaskingMethod.SHOW_ONLY_LAST_CHARACTERS)).setShowLastCharsValue(1);
        assertEquals("****e", MaskingMethod.SHOW_ONLY_LAST_CHARACTERS.demoApply("abcde", config, ColumnTypes.STRING));

        PatternOption pattern = (PatternOption) config.getTransformation(MaskingMethod.MASK_STRING_BY_REGEX);
        pattern.setPatternValue("[a-c]+");
        pattern.setFlagsValue("i");
        // With flag i, "[a-c]+" matches "AbC" and "b"; each match becomes asterisks of its own
        // length and the rest stays as it was.
        assertEquals("x-***-*", MaskingMethod.MASK_STRING_BY_REGEX.demoApply("x-AbC-b", config, ColumnTypes.STRING));
    }

    @Test
    void changesNumbersByPercentageKeepingTheirClass() {
        TransformationConfig config = new TransformationConfig();
        MaskingOptions add = (MaskingOptions) config.getTransformation(MaskingMethod.ADD_PERCENTAGE_TO_NUMBER);
        add.setUseAddFixedPercentage(true);
        add.setAddFixedPercentage(10);
        // 10% of 200 is 20, so 220, still an Integer.
        assertEquals(220, MaskingMethod.ADD_PERCENTAGE_TO_NUMBER.demoApply(200, config, ColumnTypes.INT));

        SubtractPercentageTransformation sub = (SubtractPercentageTransformation) config.getTransformation(MaskingMethod.SUBTRACT_PERCENTAGE_FROM_NUMBER);
        sub.setUseSubtractFixedPercentage(false);
        // A random range from 25 to 25 always draws 25%: 200 - 50 = 150, returned as a Long like
        // the input.
        sub.setSubtractRandomPercentageMin(25);
        sub.setSubtractRandomPercentageMax(25);
        assertEquals(150L, MaskingMethod.SUBTRACT_PERCENTAGE_FROM_NUMBER.demoApply(200L, config, ColumnTypes.LONG));
    }

    @Test
    void leavesFieldsOfUnsupportedTypeAndNullsOutOthers() {
        RootDocument doc = BsonConverter.toRootField(new Document("_id", 1).append("age", 42).append("name", "Ann"));
        ExportField root = new ExportField(null, "root", ColumnTypes.ANY);
        root.addChild(new ExportField(root, "age", ColumnTypes.INT));
        root.addChild(new ExportField(root, "name", ColumnTypes.STRING));
        MaskingNode rootNode = new ColumnInput(root).getRootNode();

        // age holds an int, so a string method leaves 42 in place.
        MaskingMethod.MASK_ENTIRE_STRING.apply(doc, rootNode.getChildren().get(0));
        // NULL_OUT keeps the name key, with a null value of type NULL.
        MaskingMethod.NULL_OUT.apply(doc, rootNode.getChildren().get(1));

        assertEquals(42, doc.get("age"));
        assertNull(doc.get("name"));
        assertEquals(FieldType.NULL, doc.findField("name").getFieldType());
    }
}
