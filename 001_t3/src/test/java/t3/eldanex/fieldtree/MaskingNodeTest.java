/*
 * Checks that copying a MaskingNode tree carries each node's field, masking method, warning flag
 * and per-method options into the copy.
 */
package t3.eldanex.fieldtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import t3.utils.sqlexport.model.ColumnTypes;
import t3.utils.sqlexport.model.ExportField;

class MaskingNodeTest {

    @Test
    void copyKeepsMethodsOptionsAndChildren() {
        ExportField root = new ExportField(null, "root", ColumnTypes.ANY);
        root.addChild(new ExportField(root, "name", ColumnTypes.STRING));
        root.addChild(new ExportField(root, "age", ColumnTypes.INT));
        MaskingNode rootNode = new ColumnInput(root).getRootNode();
        // The with-methods return the node, so the settings chain; its option object is then
        // reached through the node's own transformation config.
        MaskingNode name = rootNode.getChildren().get(0).withMaskingMethod(MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS)
                .withWarnWhenUnmasked(false);
        ((ShowFirstCharsOption) name.getTransformation().getTransformation(MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS))
                .setShowFirstCharsValue(3);

        MaskingNode copy = rootNode.copy();

        // Exactly one masked node, name, lies under the copied root.
        assertEquals(1, copy.getMaskedDescendants());
        MaskingNode copiedName = copy.getChildren().get(0);
        assertEquals("name", copiedName.getField().getName());
        assertEquals(MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS, copiedName.getMaskingMethod());
        assertFalse(copiedName.isWarnWhenUnmasked());
        assertEquals(3, ((ShowFirstCharsOption) copiedName.getTransformation()
                .getTransformation(MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS)).getShowFirstCharsValue());
        // age was never given a method, so it stays NOT_MASKED in the copy, with its INT column
        // type.
        assertEquals(MaskingMethod.NOT_MASKED, copy.getChildren().get(1).getMaskingMethod());
        assertEquals(ColumnTypes.INT, copy.getChildren().get(1).getField().getColumnType());
    }
}
