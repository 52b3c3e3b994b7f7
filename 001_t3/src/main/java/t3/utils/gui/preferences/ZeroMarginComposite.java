/*
 * A two-column grid composite with no margins or spacing, so its children sit flush against each
 * other and against the edges of its area.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class ZeroMarginComposite extends Composite {
    public ZeroMarginComposite(final Composite parent) {
        super(parent, 0);
        this.setLayoutData(LayoutDataBuilder.fillDefaults().create());
        this.setLayout(LayoutBuilder.swtDefaults().margins(0, 0).extendedMargins(0, 0, 0, 0).spacing(0, 0).numColumns(2).create());
    }
}
