package app.utils.gui;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

/**
 * The {@link CountDocumentsBar} of a results view, with the call its users name differently.
 */
public class CountWidget extends CountDocumentsBar {

    public CountWidget(Composite parent, int style, SelectionListener countItemListener) {
        super(parent, style, countItemListener);
    }

    public void setCount(long count) {
        // Same as showCount; a long count beyond int range passes through.
        showCount(count);
    }
}
