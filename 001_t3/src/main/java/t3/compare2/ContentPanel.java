package t3.compare2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A panel with a single-column layout that grabs the available space of its parent.
 *
 */
public class ContentPanel extends Composite {

    public ContentPanel(Composite parent, int styles) {
        super(parent, styles);

        setLayout(t3.utils.widgets.LayoutBuilder.swtDefaults().numColumns(1).create());

        // A 400px width hint sets the preferred width, and grabbing lets the panel grow beyond it.
        setLayoutData(t3.utils.widgets.LayoutDataBuilder.fillDefaults().grab(true, true).hint(400, SWT.DEFAULT).create());
    }
}
