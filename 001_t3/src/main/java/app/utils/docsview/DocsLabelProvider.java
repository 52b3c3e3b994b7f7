/*
 * Supplies the tree viewer's label, icon, colors, font and tooltip for document fields,
 * collections, plain strings and paging placeholders. Each getter checks the element's runtime
 * type and either answers from the element itself or falls back to the StyledLabelProvider base.
 * The display, fonts, image flag and tooltip renderer are all set at construction. A null renderer
 * makes every tooltip come from the base class.
 */
package app.utils.docsview;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import app.utils.document.ColorAttribute;
import app.utils.document.DocumentCollection;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.DocumentRenderer;
import t3.utils.json.JsEscaper;

public class DocsLabelProvider extends StyledLabelProvider
{
    protected Display display;
    protected Font normalFont;
    protected Font boldFont;
    protected Font textFont;
    protected boolean showImages;
    protected DocumentRenderer tooltipFormatter;

    public DocsLabelProvider(Display display, Font normalFont, Font boldFont, Font textFont,
                             boolean showImages, DocumentRenderer tooltipFormatter)
    {
        this.display = display;
        this.normalFont = normalFont;
        this.boldFont = boldFont;
        this.textFont = textFont;
        this.showImages = showImages;
        this.tooltipFormatter = tooltipFormatter;
    }

    @Override
    public String getText(Object element)
    {
        // Field names pass through JsEscaper before display, while collection names and strings
        // are shown as they are. Any other type, and null, gives an empty label.
        if (element == null)
            return "";
        else if (element instanceof DocumentField)
            return JsEscaper.ESCAPER.escape(((DocumentField) element).getName());
        else if (element instanceof DocumentCollection)
            return ((DocumentCollection) element).getName();
        else if (element instanceof String)
            return (String) element;
        else if (element instanceof PagedChildren)
        {
            // A paging placeholder shows its remaining count, e.g. 40 remaining gives "(40
            // more...)".
            int remaining = ((PagedChildren) element).getRemaining();
            return "(" + remaining + " more...)";
        }
        else
            return "";
    }

    @Override
    public Image getImage(Object element)
    {
        // Only document fields get an icon, and only when showImages is set. Every other case
        // returns null, so no image is drawn.
        Image image = null;
        if (element != null)
        {
            if (element instanceof DocumentField)
            {
                if (showImages)
                {
                    DocumentField field = (DocumentField) element;
                    FieldType fieldType = field.getFieldType();
                    image = iconFor(fieldType);
                }
            }
        }
        return image;
    }

    @Override
    public Color getBackground(Object element)
    {
        // The background never depends on the element; every branch defers to the base class.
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
        if (element != null)
        {
            if (element instanceof DocumentField)
            {
                DocumentField field = (DocumentField) element;
                // A ColorAttribute on the field overrides the text color; without one, the base
                // class color is used. The fallback is computed even when the attribute is
                // present.
                Color foreground = field.findAttribute(ColorAttribute.class).map(ColorAttribute::getColor).orElse(super.getForeground(element));
                return foreground;
            }
            else
            {
                return super.getForeground(element);
            }
        }
        else
        {
            return super.getForeground(element);
        }
    }

    @Override
    public Font getFont(Object element)
    {
        if (element == null)
            return super.getFont(null);

        // Plain string elements use textFont. Everything else, including null, keeps the base
        // font.
        if (element instanceof String)
            return textFont;
        else
            return super.getFont(element);
    }

    @Override
    public String getToolTipText(Object element)
    {
        // Without a renderer no custom tooltip is produced, not even the paging hint below.
        if (tooltipFormatter == null)
            return super.getToolTipText(element);

        // This is checked before the field branch, so paging placeholders always get the
        // double-click hint.
        if (element instanceof PagedChildren)
            return "Double-click to view more";

        if (element != null)
        {
            if (element instanceof DocumentField)
            {
                DocumentField field = (DocumentField) element;
                FieldType fieldType = field.getFieldType();
                Object fieldValue = field.getValue();
                // Only ObjectId fields get a rendered tooltip, built from the raw field value.
                // Other fields use the base tooltip.
                if (fieldType == FieldType.OBJECT_ID)
                    return tooltipFormatter.formatObjectIdTooltip(fieldValue);
                else
                    return super.getToolTipText(element);
            }
            else
            {
                return super.getToolTipText(element);
            }
        }
        else
        {
            return super.getToolTipText(element);
        }
    }
}
