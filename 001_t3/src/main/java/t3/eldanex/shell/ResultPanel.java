/*
 * Base for result panels that show one child at a time through a stack layout. It can also fill a
 * two-column toolbar row with a stretching spacer label on the left and a right-aligned tool bar
 * whose items subclasses supply. A resize listener on the spacer then hides or restores the item
 * texts depending on how much room is left.
 */
package t3.eldanex.shell;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.Platform;
import app.utils.docsview.DocsViewPanel;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public abstract class ResultPanel extends Composite {
    protected LocalDateTime createdAt;
    private final StackLayout stack;

    ResultPanel(Composite parent, int style) {
        super(parent, style);
        createdAt = LocalDateTime.now();
        stack = new StackLayout();
        setLayout(stack);
        }

    void showControl(Control panel) {
        stack.topControl = panel;
        layout(true, true);
        }

    /**
     * Returns a docs view only when the current top control is one, and null otherwise, including
     * when no control has been shown yet.
     */
    public DocsViewPanel getDocsView() {
        return stack.topControl instanceof DocsViewPanel docs
            ? docs
            : null;
        }

    /**
     * The tool bar is packed with its texts showing, and 5 plus that width becomes the threshold:
     * a 120 px bar gives 125, so the texts come back once the spacer is wider than 125.
     */
    protected void createToolbar(Composite panel) {
        panel.setLayout(LayoutBuilder.fillDefaults().margins(5, 0).numColumns(2).spacing(5, 0).create());
        var spacer = new Label(panel, SWT.NONE);
        spacer.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        var bar = new ToolBar(panel, SWT.FLAT | SWT.RIGHT);
        if (Platform.isMac())
            // use the theme's text color on macOS
            bar.setForeground(Theme.getColor("text", SwtHelper.getDisplay().getSystemColor(SWT.COLOR_BLACK)));
        bar.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).create());
        var items = createToolItems(bar);
        // pack must run before reading the bounds, so the width is the bar's natural size with its
        // texts showing.
        bar.pack();
        var width = 5 + bar.getBounds().width;
        spacer.addControlListener(new ToolbarResizeListener(this, items, spacer, panel, width));
        }

    /**
     * The default adds no items, which leaves the tool bar empty; subclasses override this method
     * to add their own.
     */
    protected List<ToolItem> createToolItems(ToolBar toolBar) { return Collections.emptyList(); }
}
