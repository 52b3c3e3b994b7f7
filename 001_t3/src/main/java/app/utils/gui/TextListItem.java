/*
 * Renders one bullet entry as a single wrapping Label in the list composite, using layout data
 * that the caller supplies.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A bullet list item of plain, wrapping text.
 */
public class TextListItem implements ListItem {
    private final String text;

    public TextListItem(String text) {
        this.text = text;
    }

    @Override
    public void buildListItem(Composite listComposite, GridData layoutData) {
        Label label = new Label(listComposite, SWT.WRAP);
        label.setText(text);
        // The layout data is used as given, so the caller's data decides the width at which the
        // text wraps.
        label.setLayoutData(layoutData);
    }
}
