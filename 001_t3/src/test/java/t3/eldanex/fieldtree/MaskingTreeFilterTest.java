/*
 * Builds a small masking tree and asks MaskingTreeContentProvider for children under each
 * FilterOption set on the ColumnInput, then copies the input. The provider takes the ColumnInput
 * for the top level and a MaskingNode for any level below.
 */
package t3.eldanex.fieldtree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import t3.utils.sqlexport.model.ColumnTypes;
import t3.utils.sqlexport.model.ExportField;

/**
 * The masking tree's "show only masked / unmasked fields" choice: which fields the tree shows,
 * and that the choice is saved with the mapping.
 */
class MaskingTreeFilterTest {

    /**
     * Field names of the nodes, in the order the provider returned them.
     */
    private static List<String> names(Object[] nodes) {
        return Arrays.stream(nodes).map(n -> ((MaskingNode) n).getField().getName()).collect(Collectors.toList());
    }

    @Test
    void showsOnlyTheChosenFieldsAndKeepsTheChoice() {
        ExportField root = new ExportField(null, "users", ColumnTypes.ANY);
        ExportField address = new ExportField(root, "address", ColumnTypes.ANY);
        root.addChild(new ExportField(root, "name", ColumnTypes.STRING));
        root.addChild(address);
        root.addChild(new ExportField(root, "phone", ColumnTypes.STRING));
        address.addChild(new ExportField(address, "city", ColumnTypes.STRING));
        address.addChild(new ExportField(address, "zip", ColumnTypes.STRING));
        ColumnInput input = new ColumnInput(root);
        List<MaskingNode> top = input.getRootNode().getChildren();
        // name is masked at the top level; inside address only city is masked, while zip and phone
        // are not.
        top.get(0).withMaskingMethod(MaskingMethod.MASK_ENTIRE_STRING);
        top.get(1).getChildren().get(0).withMaskingMethod(MaskingMethod.NULL_OUT);

        MaskingTreeContentProvider provider = new MaskingTreeContentProvider();
        assertEquals(List.of("name", "address", "phone"), names(provider.getChildren(input)));

        input.setFilterOption(FilterOption.SHOW_ONLY_MASKED_FIELDS);
        // address stays because city under it is masked, and phone drops out.
        assertEquals(List.of("name", "address"), names(provider.getChildren(input)));
        assertEquals(List.of("city"), names(provider.getChildren(top.get(1))));

        input.setFilterOption(FilterOption.SHOW_ONLY_UNMASKED_FIELDS);
        // Now name drops out, address stays for zip, and phone shows.
        assertEquals(List.of("address", "phone"), names(provider.getChildren(input)));
        assertEquals(List.of("zip"), names(provider.getChildren(top.get(1))));

        // The copy keeps the filter choice as well as methods set deep in the tree.
        ColumnInput copy = input.copy();
        assertEquals(FilterOption.SHOW_ONLY_UNMASKED_FIELDS, copy.getFilterOption());
        assertEquals(MaskingMethod.NULL_OUT, copy.getRootNode().getChildren().get(1).getChildren().get(0).getMaskingMethod());
    }
}
