/*
 * Composite that, when its background or foreground is set, applies the same color to itself and
 * then to the owning tab's source picker, source group and source label, so the source row matches
 * its container. Those three fields must already exist when a color is set.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

class ColorForwardingComposite extends Composite {
    final CollectionImportTab owner;

    ColorForwardingComposite(CollectionImportTab widget, Composite parent, int style) {
        super(parent, style);
        owner = widget;
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        owner.sourcePicker.setBackground(color);
        owner.sourceGroup.setBackground(color);
        owner.sourceLabel.setBackground(color);
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        owner.sourcePicker.setForeground(color);
        owner.sourceGroup.setForeground(color);
        owner.sourceLabel.setForeground(color);
    }
}
