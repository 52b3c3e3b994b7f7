/*
 * Builds the widgets for one crumb: a single-column container holding a bold label. Crumbs with an
 * action get hover and click listeners; crumbs without one are drawn grey and do not react. mouseX
 * and mouseY are shared state, written by MouseMoveTracker and read by ClickHandler.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.TextUtils;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

class CrumbView {

    final Composite container;
    /**
     * Last pointer position relative to the label, starting at (0,0) until the first move event.
     */
    int mouseX = 0;
    int mouseY = 0;

    CrumbView(Breadcrumb parent, Crumb crumb, Consumer action) {
        this.container = new Composite(parent, SWT.NONE);
        this.container.setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).margins(0, 0).extendedMargins(0, 0, 0, 0).create());

        Label label = new Label(this.container, SWT.NONE);
        label.setText(TextUtils.toLabelText(crumb.getText()));
        if (crumb.getAction() == null) {
            label.setForeground(Colors.fromRgb(127, 127, 127));
        }
        label.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).create());

        // Added for every crumb, though only a ClickHandler, present just on clickable crumbs,
        // reads the position.
        label.addMouseMoveListener(new MouseMoveTracker(this));
        if (crumb.getAction() != null) {
            label.addMouseTrackListener(new HoverHighlighter(this, label));
            label.addMouseListener(new ClickHandler(this, label, crumb, action));
        }

        // Bold, applied to every FontData entry of the label's current font.
        FontData[] fontDatas = label.getFont().getFontData();
        for (int i = 0; i < fontDatas.length; ++i) {
            fontDatas[i].setStyle(SWT.BOLD);
        }
        // This view owns the new Font. FontDisposer frees it when the container is disposed, as
        // happens when Breadcrumb.setCrumbs disposes its old children.
        Font boldFont = new Font(label.getDisplay(), fontDatas);
        label.setFont(boldFont);
        this.container.addDisposeListener(new FontDisposer(this, boldFont));
    }
}
