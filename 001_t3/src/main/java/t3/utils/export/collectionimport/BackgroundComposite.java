/*
 * Composite that applies a new background color first to the owning tab's source group and then to
 * itself, so both areas share one color.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

class BackgroundComposite extends Composite {
    final CollectionImportTab owner;

    BackgroundComposite(CollectionImportTab widget, Composite parent, int style) {
        super(parent, style);
        owner = widget;
    }

    @Override
    public void setBackground(Color color) {
        owner.sourceGroup.setBackground(color);
        super.setBackground(color);
    }
}
