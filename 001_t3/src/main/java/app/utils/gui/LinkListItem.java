/*
 * A BulletItemGroup that shows its text in a wrapping SWT Link, so <a> markup in the text becomes
 * clickable. Link handling is attached through SwtHelper.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

import t3.utils.widgets.SwtHelper;

public class LinkListItem implements BulletItemGroup {
    private final String text;

    public LinkListItem(String text) {
        this.text = text;
    }

    @Override
    public void buildListItem(Composite listComposite, GridData layoutData) {
        Link txt = new Link(listComposite, SWT.WRAP);
        txt.setText(this.text);
        // The layout data from buildList fills and grabs horizontal space, which gives the
        // wrapping Link a width to wrap within.
        txt.setLayoutData(layoutData);
        SwtHelper.addLinkListener(txt);
    }

}
