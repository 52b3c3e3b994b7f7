package t3.eldanex.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Layout helpers for two-column label/input forms.
 */
public class EditorLayouts
{
    /**
     * Sets up the composite's main layout to two columns, dynamic rows.
     */
    public static Composite applyFormLayout(Composite composite)
    {
        // Labels keep their natural width, and the second column takes any extra width via the
        // grab helpers.
        composite.setLayout(LayoutBuilder.swtDefaults()
            .numColumns(2)
            .equalWidth(false)
            .margins(10, 10)
            .spacing(5, 0)
            .create());
        return composite;
    }


    /**
     * Aligns the control to the left of its cell, vertically centered.
     */
    public static Control fillHorizontal(Control control)
    {
        // The control keeps its preferred width and does not fill the cell, whatever the method
        // name suggests.
        control.setLayoutData(LayoutDataBuilder.swtDefaults()
            .align(SWT.LEFT, SWT.CENTER)
            .create());
        return control;
    }


    /**
     * Fills in the cell horizontally and gives any free extra horizontal space to the widget.
     */
    public static Control fillHorizontalGrab(Control control)
    {
        control.setLayoutData(LayoutDataBuilder.swtDefaults()
            .grab(true, false)
            .align(SWT.FILL, SWT.CENTER)
            .create());
        return control;
    }


    /**
     * Makes the control span the two columns of the parent container, fill them horizontally and grab any free extra
     * horizontal space.
     */
    public static Control fillHorizontalSpan2Grab(Control control)
    {
        control.setLayoutData(LayoutDataBuilder.swtDefaults()
            .span(2, 1)
            .grab(true, false)
            .align(SWT.FILL, SWT.CENTER)
            .create());
        return control;
    }


    /**
     * Adds a bold section label above a horizontal separator, spanning two columns. View-only.
     */
    public static Label createSectionLabel(Composite parent, String labelText)
    {
        // A one-column inner container stacks the label above the separator while the pair spans
        // both outer columns.
        Composite panelContainer = new Composite(parent, SWT.NONE);
        panelContainer.setLayout(LayoutBuilder.swtDefaults()
            .numColumns(1)
            .equalWidth(false)
            .spacing(0, 5)
            .extendedMargins(0, 0, 1, 0)
            .create());
        panelContainer.setLayoutData(LayoutDataBuilder.swtDefaults()
            .span(2, 1)
            .grab(true, false)
            .align(SWT.FILL, SWT.BOTTOM)
            .create());

        // label to contain the section name
        Label label = new Label(panelContainer, SWT.HORIZONTAL);
        label.setLayoutData(LayoutDataBuilder.swtDefaults()
            .grab(true, false)
            .align(SWT.FILL, SWT.BOTTOM)
            .create());
        // The trailing space pads the bold text, which would otherwise be measured with the old
        // font.
        label.setText(labelText + " ");
        Font font = label.getFont();
        FontData[] fontData = font.getFontData();
        if (fontData.length > 0) {
            // Copies the first font entry with BOLD added; if there are no entries, the label
            // keeps its normal font.
            Font targetFont = new Font(
                font.getDevice(), fontData[0].getName(), fontData[0].getHeight(), fontData[0].getStyle() | SWT.BOLD);
            // A Font created here belongs to this label and is freed when the label is disposed,
            // so it does not leak.
            label.addDisposeListener(e -> targetFont.dispose());
            label.setFont(targetFont);
        }

        // horizontal separator below the section name
        Label hr = new Label(panelContainer, SWT.SEPARATOR | SWT.HORIZONTAL);
        hr.setLayoutData(LayoutDataBuilder.swtDefaults()
            .grab(true, false)
            .align(SWT.FILL, SWT.CENTER)
            .create());

        return label;
    }
}
