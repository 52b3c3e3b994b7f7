/*
 * Fills the Field Type column: blank for the ColumnInput root row, the field type's description
 * for each MaskingNode, and the base provider's text otherwise. Colour follows the panel's shared
 * greying rule.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.graphics.Color;

import app.utils.docsview.StyledLabelProvider;

class FieldTypeLabelProvider extends StyledLabelProvider {
    final FieldTreePanel panel;

    FieldTypeLabelProvider(FieldTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof ColumnInput) {
            return "";
        }

        if (element instanceof MaskingNode) {
            MaskingNode node = (MaskingNode) element;
            return node.getField().getType().getFieldType().getDescription();
        }

        return super.getText(element);
    }

    @Override
    public Color getForeground(Object element) {
        return panel.colorFunction.apply(element, super.getForeground(element));
    }
}
