/*
 * Fills its parent with a composite that paints a dashed, rounded dark-gray border and centres
 * caller-supplied content between two empty stretching labels. Callers add widgets through
 * populate, which hands them the inner content composite. Colour changes on the panel are copied
 * to all three children so the frame reads as one surface.
 */
package t3.compare2;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

final class RoundedFramePanel extends Composite {

    private Label topLabel;

    private final Composite contentPanel;

    private Label bottomLabel;

    public RoundedFramePanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayoutData(t3.utils.widgets.LayoutDataBuilder.fillDefaults().grab(true, true).create());

        addPaintListener(e -> {
            Point size = getSize();
            // Thickness is 3 pixels scaled for the display; the rectangle is inset by it on each
            // side, and its corner arcs are twice as wide.
            int lineThickness = t3.utils.widgets.SwtHelper.scaleX(3);
            e.gc.setLineStyle(SWT.LINE_DASH);
            e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            // The whole area is filled first, so the border is drawn over a clean background on
            // each paint.
            e.gc.fillRectangle(0, 0, size.x, size.y);
            e.gc.drawRoundRectangle(lineThickness, lineThickness, size.x - 2 * lineThickness - 1, size.y - 2 * lineThickness - 1,
                    2 * lineThickness, 2 * lineThickness);
        });
        // A spacing of SWT.DEFAULT keeps the default horizontal spacing and sets 20px between rows.
        setLayout(t3.utils.widgets.LayoutBuilder.fillDefaults().spacing(SWT.DEFAULT, 20).margins(10, 10).create());

        // Both empty labels grab vertical space equally, which keeps the content composite centred
        // between them.
        topLabel = new Label(this, SWT.NONE);
        topLabel.setLayoutData(t3.utils.widgets.LayoutDataBuilder.fillDefaults().grab(true, true).create());
        contentPanel = new Composite(this, SWT.NONE);
        contentPanel.setLayout(t3.utils.widgets.LayoutBuilder.fillDefaults().spacing(SWT.DEFAULT, 20).create());
        contentPanel.setLayoutData(t3.utils.widgets.LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
        bottomLabel = new Label(this, SWT.NONE);
        bottomLabel.setLayoutData(t3.utils.widgets.LayoutDataBuilder.fillDefaults().grab(true, true).create());
    }

    /**
     * The consumer receives the content composite as the parent for its widgets.
     */
    public void populate(Consumer<Composite> populateContent) {
        populateContent.accept(contentPanel);
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        topLabel.setBackground(color);
        contentPanel.setBackground(color);
        bottomLabel.setBackground(color);
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        topLabel.setForeground(color);
        contentPanel.setForeground(color);
        bottomLabel.setForeground(color);
    }
}
