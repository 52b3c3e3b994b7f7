/*
 * Supplies the text, icon and colour of the Fields column. A ColumnInput row shows its root field
 * name with a masked-field count, a MaskingNode shows its field name and a type icon, and any
 * other element falls back to the base provider.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.docsview.StyledLabelProvider;
import t3.utils.TextUtils;

class FieldNameLabelProvider extends StyledLabelProvider {
    final FieldTreePanel panel;

    FieldNameLabelProvider(FieldTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof ColumnInput) {
            ColumnInput input = (ColumnInput) element;
            int maskedCount = input.getMaskedFieldCount();
            // The text is the root field name followed by the count and the word field in
            // parentheses, with TextUtils.pluralize choosing the word's form from that same count.
            return input.rootNode.getField().getName() +
                    " (" + maskedCount + " " + TextUtils.pluralize("field", maskedCount) + " masked)";
        }
        if (element instanceof MaskingNode) {
            return ((MaskingNode) element).getField().getName();
        }
        return super.getText(element);
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof MaskingNode) {
            MaskingNode node = (MaskingNode) element;
            return panel.getTypeImage(node.getField().getType().getFieldType());
        }
        return super.getImage(element);
    }

    @Override
    public Color getForeground(Object element) {
        // The colour passes through the panel's shared colorFunction, so greying of masked-out
        // fields matches across the name, type and masking columns.
        return panel.colorFunction.apply(element, super.getForeground(element));
    }
}
