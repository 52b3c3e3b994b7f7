/*
 * A row of seven tool items for Monday to Sunday laid out in seven columns. Each item is made by
 * ToolItems.createItem with the shared runnable and tagged with its day number under "PatternKey".
 * getWeekdayItems returns the list itself, Monday first.
 */
package t3.f.scheduling;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.Platform;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class WeekdayBar extends Composite {
    private List<ToolItem> weekdayItems;

    public WeekdayBar(Composite composite, int i, Runnable runnable) {
        super(composite, i);
        this.weekdayItems = new ArrayList();
        setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.FILL).indent(0, 0).create());
        setLayout(LayoutBuilder.swtDefaults().spacing(4, 4).numColumns(7).margins(7, 2).create());
        // The themed background is skipped only on Linux with a dark theme; every other case uses
        // tertiary-background with white fallback.
        if (!Platform.isLinux() || !ThemeManager.instance.isDarkTheme()) {
            setBackground(Theme.getColor("tertiary-background", Display.getCurrent().getSystemColor(SWT.COLOR_WHITE)));
        }
        addDayItem(this, "MON", 1, runnable);
        addDayItem(this, "TUE", 2, runnable);
        addDayItem(this, "WED", 3, runnable);
        addDayItem(this, "THU", 4, runnable);
        addDayItem(this, "FRI", 5, runnable);
        addDayItem(this, "SAT", 6, runnable);
        addDayItem(this, "SUN", 7, runnable);
    }

    // The day number is stored on the item as its pattern key
    private ToolItem addDayItem(Composite composite, String str, int i, Runnable runnable) {
        ToolItem createItem = ToolItems.createItem(composite, str, false, runnable);
        // Stored as a string, e.g. Sunday gets "7", so readers must compare strings, not integers.
        createItem.setData("PatternKey", String.format("%d", Integer.valueOf(i)));
        this.weekdayItems.add(createItem);
        return createItem;
    }

    public List<ToolItem> getWeekdayItems() {
        return this.weekdayItems;
    }
}
