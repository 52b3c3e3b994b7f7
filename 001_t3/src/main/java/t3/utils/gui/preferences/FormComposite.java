/*
 * A three-column grid composite that fills and grabs space in its parent; AppearancePage places a
 * swatch, a type combo and an edit button in each row.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class FormComposite extends Composite {
    public FormComposite(final Composite parent, final int swtStyle) {
        super(parent, swtStyle);
        this.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        this.setLayout(LayoutBuilder.fillDefaults().numColumns(3).equalWidth(false).spacing(10, 10).margins(10, 10).create());
    }
}
