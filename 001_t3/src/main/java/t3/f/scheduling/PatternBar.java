/*
 * Composite holding 32 toggle tool items labelled 1 to 31 and Last, each made by
 * ToolItems.createItem in its own tool bar and all wired to the same action. Each item keeps its
 * label without padding under the data key "PatternKey", so callers reading getItems can map an
 * item back to its label. The items sit seven per row in a grid, on the theme's tertiary
 * background except on Linux with a dark theme.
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

public class PatternBar extends Composite {
    private List<ToolItem> items = new ArrayList<>();

    public PatternBar(Composite parent, int style, Runnable action) {
        super(parent, style);

        setLayoutData(
                LayoutDataBuilder.newBuilder()
                    .withAlignment(SWT.LEFT, SWT.FILL)
                    .withIndent(0, 0)
                    .build());
        // Each grid cell holds one item's tool bar, since createItem adds a new bar to this
        // composite.
        setLayout(
                LayoutBuilder.newBuilder()
                .withSpacing(4, 4)
                .withColumns(7)
                .withMargins(7, 2)
                .build());
        if (!Platform.isLinux() || !ThemeManager.instance.isDarkTheme()) {
            setBackground(Theme.getColor("tertiary-background", Display.getCurrent().getSystemColor(SWT.COLOR_WHITE)));
        }

        // Labels are padded to four characters, with single digits given a leading space, e.g. " 1
        // " and "10  ".
        addPatternItem(this, " 1  ", action);
        addPatternItem(this, " 2  ", action);
        addPatternItem(this, " 3  ", action);
        addPatternItem(this, " 4  ", action);
        addPatternItem(this, " 5  ", action);
        addPatternItem(this, " 6  ", action);
        addPatternItem(this, " 7  ", action);
        addPatternItem(this, " 8  ", action);
        addPatternItem(this, " 9  ", action);
        addPatternItem(this, "10  ", action);
        addPatternItem(this, "11  ", action);
        addPatternItem(this, "12  ", action);
        addPatternItem(this, "13  ", action);
        addPatternItem(this, "14  ", action);
        addPatternItem(this, "15  ", action);
        addPatternItem(this, "16  ", action);
        addPatternItem(this, "17  ", action);
        addPatternItem(this, "18  ", action);
        addPatternItem(this, "19  ", action);
        addPatternItem(this, "20  ", action);
        addPatternItem(this, "21  ", action);
        addPatternItem(this, "22  ", action);
        addPatternItem(this, "23  ", action);
        addPatternItem(this, "24  ", action);
        addPatternItem(this, "25  ", action);
        addPatternItem(this, "26  ", action);
        addPatternItem(this, "27  ", action);
        addPatternItem(this, "28  ", action);
        addPatternItem(this, "29  ", action);
        addPatternItem(this, "30  ", action);
        addPatternItem(this, "31  ", action);
        ToolItem skipItem = addPatternItem(this, "Last", action);

        // Last's parent is its own tool bar; spanning four columns right-aligned fills the fifth
        // row, since 31 items take four rows of seven plus three cells.
        skipItem.getParent().setLayoutData(
            LayoutDataBuilder.newBuilder()
            .withSpan(4, 1)
            .withAlignment(SWT.RIGHT, SWT.FILL)
            .withIndent(0, 0)
            .build());
    }

    private ToolItem addPatternItem(Composite parent, final String text, final Runnable action) {
        final ToolItem keyItem = ToolItems.createItem(parent, text, false, action);
        keyItem.setData("PatternKey", text.trim());
        items.add(keyItem);
        return keyItem;
    }

    /**
     * Returns the live list itself, in creation order.
     */
    public List<ToolItem> getItems() {
        return items;
    }
}
