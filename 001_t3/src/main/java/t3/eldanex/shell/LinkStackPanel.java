/*
 * Panel that stacks two pages, a clickable link bar and a database info bar, and shows one at a
 * time. showLink and showQuery fill their page and always bring it to the front, while showResult
 * only switches when the info bar is not already on top. Every switch relays out both the stack
 * host and the panel with redraw turned off.
 */
package t3.eldanex.shell;

import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

import t3.eldanex.actions.ObjectKind;
import t3.eldanex.actions.DatabaseInfoBar;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

class LinkStackPanel extends Composite {
    private final Composite stackHost, linkBar;
    private final StackLayout stack;
    private final DatabaseInfoBar resultView;
    private final Link link;
    /**
     * The action given by the latest showLink call; each call replaces it.
     */
    Consumer linkAction;

    /**
     * Builds both stacked pages but makes neither the top control, so the stack shows nothing
     * until one of the show methods runs.
     */
    public LinkStackPanel(Composite parent, int style, String connectionName) {
        super(parent, style);
        setLayout(LayoutBuilder.fillDefaults().create());

        stack = new StackLayout();
        stackHost = new Composite(this, SWT.NONE);
        stackHost.setLayout(stack);
        stackHost.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());

        linkBar = new Composite(stackHost, SWT.NONE);
        linkBar.setLayout(LayoutBuilder.swtDefaults().margins(5, 3).extendedMargins(0, 0, 5, 0).create());
        linkBar.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        link = new Link(linkBar, SWT.NONE);
        link.setText("");
        link.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        link.addSelectionListener(new LinkSelectionListener(this));

        // The info bar starts with null arguments and an empty Optional, and showQuery fills in
        // host, user and database later.
        resultView = DatabaseInfoBar.create(stackHost, null, connectionName, null, ObjectKind.COLLECTION, Optional.empty());
        }

    /**
     * Stores the action before changing the text, and forces the switch so the new text is laid
     * out even when the link bar is already on top.
     */
    public void showLink(String text, Consumer linkAction) {
        this.linkAction = linkAction;
        link.setText(text);
        switchTo(linkBar, true);
        }

    /**
     * Not forced: nothing happens when the info bar is already on top.
     */
    public void showResult() { switchTo(resultView, /*force=*/false); }

    /**
     * Forced even when the info bar is already shown, so the new host, user and database values
     * are laid out.
     */
    public void showQuery(String host, String user, String database) {
        resultView.setHostDescription(host, 44);
		resultView.setUserName(user);
		resultView.setDatabase(database);
        switchTo(resultView, /*force=*/true);
        }

    /**
     * When force is false, a switch to the control already on top is skipped. Redraw is restored
     * in finally, so an exception during layout cannot leave the panel frozen.
     */
    private void switchTo(Control topControl, boolean force) {
        if (!force && stack.topControl == topControl)
            return;

        setRedraw(false);
        try {
            stack.topControl = topControl;
            stackHost.layout(true, true);
            this.layout(true, true);
        } finally {
            setRedraw(true);
            }
        }
}
