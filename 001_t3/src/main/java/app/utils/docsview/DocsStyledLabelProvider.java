/*
 * Produces the styled cell text and colors for the value column of the document tree. Plain text
 * comes from the DocumentRenderer, capped at MAX_TEXT_LENGTH. getStyledText builds on that text
 * and adds match highlighting for fields flagged hidden. Foreground colors layer any
 * ColorAttribute the field carries over a per-type color from AppProperties, but only when
 * colorize is set. The compiled highlight pattern, and the alias and flag it was built from, are
 * kept between calls, so consecutive fields with the same search reuse one pattern.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import app.utils.document.ColorAttribute;
import app.utils.document.DocumentCollection;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.ColorUtils;
import t3.utils.ColorConverter;
import t3.utils.DocumentRenderer;
import t3.utils.TextUtils;
import t3.utils.appprops.AppProperties;

public class DocsStyledLabelProvider extends ColumnLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider
{
    /**
     * Upper bound handed to TextUtils.truncate for cell text.
     */
    private static final int MAX_TEXT_LENGTH = 256;
    protected Display display;
    protected boolean colorize;
    protected DocumentRenderer formatter;
    /**
     * Cache of the last compiled highlight pattern. lastCaseSensitive and lastSearch record the
     * isIgnored flag and the alias it was built from, and a change to either forces a recompile.
     */
    private Pattern matchPattern;
    private boolean lastCaseSensitive;
    private String lastSearch;

    public DocsStyledLabelProvider(Display display, boolean colorize, DocumentRenderer formatter)
    {
        this.display = display;
        this.colorize = colorize;
        this.formatter = formatter;
    }

    @Override
    public Color getForeground(Object element)
    {
        if (element != null)
        {
            if (element instanceof DocumentField)
            {
                DocumentField field = (DocumentField) element;
                Color foreground = super.getForeground(element);
                // With colorize on, ColorAttribute wins, then the type color, then the base color.
                // With colorize off only the base color is used, and ColorAttribute is ignored.
                if (colorize)
                {
                    Color typeBasedColor = colorFor(field.getFieldType());
                    if (typeBasedColor != null)
                        foreground = typeBasedColor;

                    return field.findAttribute(ColorAttribute.class).map(ColorAttribute::getColor).orElse(foreground);
                }
                else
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
    public Color getBackground(Object element)
    {
        // The background is the same for every element.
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
    public String getText(Object element)
    {
        // Field text is rendered by formatForCell and then truncated to MAX_TEXT_LENGTH. A
        // collection shows its size, e.g. size 3 gives "3 documents". Anything else, paging
        // placeholders included, gives an empty string.
        if (element == null)
            return "";
        else if (element instanceof DocumentField)
            return TextUtils.truncate(formatter.formatForCell((DocumentField) element), MAX_TEXT_LENGTH);
        else if (element instanceof DocumentCollection)
            return String.valueOf(((DocumentCollection) element).size()) + " documents";
        else
            return "";
    }

    @Override
    public String getToolTipText(Object element)
    {
        if (element != null)
        {
            if (element instanceof DocumentField)
            {
                DocumentField field = (DocumentField) element;
                FieldType fieldType = field.getFieldType();
                Object fieldValue = field.getValue();
                // ObjectId fields get a rendered tooltip from their raw value. All other elements
                // use the base tooltip.
                if (fieldType == FieldType.OBJECT_ID)
                    return formatter.formatObjectIdTooltip(fieldValue);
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


    private Color colorFor(FieldType fieldType)
    {
        // A null type, or a configured hex value that ColorConverter cannot turn into RGB, returns
        // null, and getForeground then keeps its current color.
        if (fieldType == null)
            return null;

        AppProperties props = AppProperties.getInstance();
        String hex = props.getTypeColor(fieldType);
        RGB color = ColorConverter.toRgb(hex);
        if (color == null)
            return null;
        else
        {
            return ColorUtils.getColor(color);
        }
    }

    @Override
    public StyledString getStyledText(Object element)
    {
        DocumentField field;

        // A paging placeholder is styled through its parent field's flags, while its text still
        // comes from getText on the placeholder itself. Every other element must be a
        // DocumentField, or the cast throws.
        if (element instanceof PagedChildren)
            field = ((PagedChildren) element).getParentNode();
        else
            field = (DocumentField) element;

        StyledString styledString = new StyledString();

        if (field.isHidden())
        {
            // highlight either the whole text or each occurrence of the search pattern
            if (field.hasChildren())
            {
                // A hidden field with children is highlighted as a whole, using the match colors
                // from the JFace color registry.
                styledString.append(getText(element), StyledString.createColorRegistryStyler("match-foreground-color", "match-background-color"));
            }
            else
            {
                styledString.append(getText(element));
                // The field's alias is the search expression. It is compiled as a regular
                // expression, so special characters in it act as regex syntax.
                String searchFor = field.getAlias();
                String text = getText(element);

                if (matchPattern == null || field.isIgnored() != lastCaseSensitive || !searchFor.equals(lastSearch))
                {
                    // isIgnored set means case-sensitive matching. When it is false,
                    // CASE_INSENSITIVE is added, so alias "ab" also matches "AB".
                    int options = 0;
                    if (!field.isIgnored())
                        options |= Pattern.CASE_INSENSITIVE;
                    lastCaseSensitive = field.isIgnored();
                    lastSearch = searchFor;
                    matchPattern = Pattern.compile(searchFor, options);
                }
                Matcher matcher = matchPattern.matcher(text);

                // All match starts and lengths are collected first, then styled in a second pass.
                List<Integer> matchStartPositions = new ArrayList<>();
                List<Integer> matchLengths = new ArrayList<>();
                // Example: alias "ab" on text "xabyab" records starts 1 and 4, each with length 2,
                // and the loop below gives those two ranges the match colors.
                while (matcher.find())
                {
                    matchStartPositions.add(matcher.start());
                    matchLengths.add(matcher.end() - matcher.start());
                }

                for (int i = 0; i < matchStartPositions.size(); i++)
                {
                    // Each highlight runs for the length of the match, starting at the match
                    // position.
                    styledString.setStyle(matchStartPositions.get(i), matchLengths.get(i), StyledString.createColorRegistryStyler("match-foreground-color", "match-background-color"));
                }
            }
        }
        else
        {
            // Fields not flagged hidden get unstyled text.
            styledString.append(getText(element));
        }
        return styledString;
    }

}
