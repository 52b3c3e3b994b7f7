/*
 * Fills the Data Masking Technique column: blank for the root row, and otherwise either a count of
 * masked descendants or the node's masking method description, coloured by the panel's shared
 * rule.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.graphics.Color;

import app.utils.docsview.StyledLabelProvider;
import t3.utils.TextUtils;
import t3.utils.sqlexport.model.MaskStrategy;

class MaskingLabelProvider extends StyledLabelProvider {
    final FieldTreePanel panel;

    MaskingLabelProvider(FieldTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof ColumnInput) {
            return "";
        }
        if (element instanceof MaskingNode) {
            MaskingNode node = (MaskingNode) element;
            // A MaskStrategy field that still exposes its children shows a summary instead of a
            // method. For example, 2 masked descendants produce "(2" plus the pluralized " field"
            // plus " masked)". Once ignoreChildren is set, the node's own method description is
            // shown instead.
            if (node.getField().getType() instanceof MaskStrategy && !node.isIgnoreChildren()) {
                int maskedCount = node.getMaskedDescendants();
                return "(" + maskedCount + TextUtils.pluralize(" field", maskedCount) + " masked)";
            }
            return node.getMaskingMethod().getDescription();
        }
        return super.getText(element);
    }

    @Override
    public Color getForeground(Object element) {
        return panel.colorFunction.apply(element, super.getForeground(element));
    }
}
