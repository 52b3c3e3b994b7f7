/*
 * Labels the value column with each field's value as formatted by the DocumentRenderer, as plain
 * unstyled text. When withColors is on, the foreground color comes from the field's
 * ColorAttribute. withColors is on unless the three-argument constructor turns it off.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import app.utils.document.ColorAttribute;
import app.utils.document.DocumentField;
import t3.utils.DocumentRenderer;

public class ValueLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider
{
    protected Display display;
    protected DocumentRenderer formatter;
    protected boolean withColors = true;

    public ValueLabelProvider(Display display, DocumentRenderer formatter)
    {
        this.display = display;
        this.formatter = formatter;
    }

    /**
     * @param withColors whether values are drawn in the colors their fields carry
     */
    public ValueLabelProvider(Display display, boolean withColors, DocumentRenderer formatter)
    {
        this(display, formatter);
        // This is set after the delegating call, so the default of true is replaced only here.
        this.withColors = withColors;
    }

    @Override
    public StyledString getStyledText(Object element)
    {
        return new StyledString(getText(element));
    }

    @Override
    public String getText(Object element)
    {
        // Each item's label is the field's display value
        if ((element != null) && (element instanceof DocumentField))
        {
            DocumentField field = (DocumentField) element;
            // Non-field elements and null get an empty label.
            return formatter.formatValue(field);
        }
        else
            return "";
    }

    @Override
    public Color getBackground(Object element)
    {
        // The background is the base color for every element.
        if (element != null)
        {
            if (element instanceof DocumentField)
            {
                DocumentField field = (DocumentField) element;
                return super.getBackground(element);
            }
            else
            {
                return super.getBackground(element);
            }
        }
        else
        {
            return super.getBackground(element);
        }
    }

    @Override
    public Color getForeground(Object element)
    {
        if (withColors && element != null && element instanceof DocumentField)
        {
            DocumentField field = (DocumentField) element;
            // Without a ColorAttribute this returns null, which JFace treats as the viewer's
            // default foreground.
            return field.findAttribute(ColorAttribute.class).map(ColorAttribute::getColor).orElse(null);
        }
        else
            return super.getBackground(element);
    }
}
