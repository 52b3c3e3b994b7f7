/*
 * Builds a horizontal breadcrumb bar and rebuilds it from scratch on every setCrumbs call. Each
 * crumb becomes a CrumbView, and an icon label separates neighbouring crumbs. Clicking a crumb
 * passes that crumb's action to the consumer given here. The old children are disposed before the
 * new ones are created, so each CrumbView's bold font is freed through its dispose listener.
 */
package app.utils.gui;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public final class Breadcrumb extends Composite {
    
    /**
     * Holds the crumbs from the latest setCrumbs call; it is cleared and refilled on each call.
     */
    private final ArrayList crumbs = new ArrayList();

    public Breadcrumb(Composite parent, int style) {
        super(parent, style);
    }

    public void setCrumbs(List list, Consumer action) {
        this.crumbs.clear();
        this.crumbs.addAll(list);

        // Iterates over a copy of the children array, so disposing a control does not disturb the
        // loop.
        for (Control control : Lists.newArrayList(this.getChildren())) {
            control.dispose();
        }

        // One column per crumb plus one for each separator between them
        this.setLayout(LayoutBuilder.fillDefaults().numColumns(list.size() * 2 - 1).equalWidth(false).margins(0, 0).extendedMargins(5, 0, 5, 5).spacing(5, 0).create());
        
        // Widgets are created in grid order; for 3 crumbs the five cells hold crumb, separator,
        // crumb, separator, crumb.
        for (int i = 0; i < list.size(); ++i) {
            Crumb crumb = (Crumb)list.get(i);
            CrumbView crumbView = new CrumbView(this, crumb, action);
            crumbView.container.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());
            // No separator follows the last crumb, which keeps the widget count equal to the
            // column count.
            if (i + 1 < list.size()) {
                Label separatorLabel = new Label(this, SWT.NONE);
                separatorLabel.setImage(IconRegistry.getIcon(IconKey.BreadcrumbSeparator));
                separatorLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).create());
            }
        }
        // Lays out the freshly created children so they are sized and placed right away.
        this.layout(true);
    }
}
