/*
 * Renders the output-files column of the operation log. A task counts as having output when any of
 * its events carries a non-empty URL. That one test decides all three results: a link-styled
 * foreground color, the cell text and the tooltip. Tasks without output get the default color and
 * "None available" wording.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import t3.utils.TextUtils;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.server3t.TaskStatus;

class OutputFilesLabelProvider extends ColumnLabelProvider
{
    @Override
    public Color getForeground(Object element)
    {
        TaskStatus task = (TaskStatus) element;

        // The link color comes from the theme's "links" color under a custom theme and from system
        // blue otherwise.
        boolean containsOutputFile = task.getEvents().stream().anyMatch((e) -> !TextUtils.isEmpty(e.getUrl()));
        if (containsOutputFile)
        {
            return ThemeManager.instance.isCustomTheme()
                    ? Theme.getColor("links")
                    : Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
        }
        else
        {
            // Null tells the viewer to use its default foreground.
            return null;
        }
    }

    @Override
    public String getText(Object element)
    {
        TaskStatus task = (TaskStatus) element;

        // Same non-empty URL test as getForeground, so text and color always agree.
        boolean containsOutputFile = task.getEvents().stream().anyMatch((e) -> !TextUtils.isEmpty(e.getUrl()));
        if (containsOutputFile)
        {
            return "Click here to download";
        }
        else
        {
            return "None available";
        }
    }

    @Override
    public String getToolTipText(Object element)
    {
        TaskStatus task = (TaskStatus) element;

        // Same test again, so the tooltip matches the cell.
        boolean containsOutputFile = task.getEvents().stream().anyMatch((e) -> !TextUtils.isEmpty(e.getUrl()));
        if (containsOutputFile)
        {
            return "This operation generated output files. Click here to download them.";
        }
        else
        {
            return "This operation did not generate any output files.";
        }
    }
}
