/*
 * Draws a placeholder entry for a projection container as a dashed box holding a header, an add
 * icon, a hint and a footer in one four-column row. A press on the add icon, or a double-click on
 * the header, hint or footer label, adds an empty field to the container. The whole box is a drop
 * target handled by PlaceholderDropListener. It keeps ProjectionItem's defaults, so it reports
 * itself empty and serializes to an empty string.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class ProjectionPlaceholder extends ProjectionItem {

    // ================================================================================
    // Fields
    // ================================================================================

    protected final Label headerLabel;
    /**
     * The icon reacts to mouse down; the three text labels react to double-clicks.
     */
    protected final Label addIconLabel;
    protected final Label hintLabel;
    protected final Label footerLabel;

    // ================================================================================
    // Constructors
    // ================================================================================

    public ProjectionPlaceholder(final Composite parent, final ProjectionContainer container) {
        super(parent, container);

        // The four columns take the four labels added below, in order.
        setLayout(LayoutBuilder.create().columns(4).equalWidth(false).margins(5, 5).spacing(5, 5).build());
        setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

        // Add paint listener for dashed border
        addPaintListener(typedEvent -> {
            // The rectangle starts at the composite's own origin and uses its current width and
            // height, so the border is redrawn to the new size on every paint.
            final Rectangle bounds = getBounds();
            typedEvent.gc.setAntialias(SWT.ON);
            typedEvent.gc.setLineStyle(SWT.LINE_DASH);
            typedEvent.gc.setLineWidth(2);
            typedEvent.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            typedEvent.gc.drawRectangle(0, 0, bounds.width, bounds.height);
        });

        // Header label (left side)
        headerLabel = new Label(this, SWT.NONE);
        // Each label copies the composite's white background so the box reads as one surface.
        headerLabel.setBackground(getBackground());
        headerLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        // A double-click on the header adds an empty field, the same as on the hint and footer
        // labels.
        headerLabel.addMouseListener(new PlaceholderHintDoubleClickListener(this));

        // Add icon label
        addIconLabel = new Label(this, SWT.NONE);
        addIconLabel.setImage(IconRegistry.getIcon(IconKey.Add));
        addIconLabel.setBackground(getBackground());
        addIconLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
        // Here a single mouse-down is enough, unlike on the other three labels.
        addIconLabel.addMouseListener(new PlaceholderAddMouseDownListener(this));

        // Drop hint label
        hintLabel = new Label(this, SWT.NONE);
        // This is the only label given text in this constructor.
        hintLabel.setText("Drag and drop fields here or double-click");
        hintLabel.setBackground(getBackground());
        hintLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
        hintLabel.addMouseListener(new PlaceholderTextDoubleClickListener(this));

        // Footer label (right side)
        footerLabel = new Label(this, SWT.NONE);
        footerLabel.setBackground(getBackground());
        footerLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        footerLabel.addMouseListener(new PlaceholderFooterDoubleClickListener(this));

        // Setup drop target
        final DropTarget dropTarget = new DropTarget(this, DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_COPY);
        // Move, link and copy are accepted with text transfer, the same as on a row's own drop
        // target.
        dropTarget.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        dropTarget.addDropListener(new PlaceholderDropListener(this));
    }

    // ================================================================================
    // Methods
    // ================================================================================

    private void setColors(final Color color1, final Color color2) {
        // color1 becomes the background and color2 the foreground of all four labels; the
        // composite's own background stays as it is.
        headerLabel.setBackground(color1);
        addIconLabel.setBackground(color1);
        hintLabel.setBackground(color1);
        footerLabel.setBackground(color1);
        headerLabel.setForeground(color2);
        addIconLabel.setForeground(color2);
        hintLabel.setForeground(color2);
        footerLabel.setForeground(color2);
    }

}
