/*
 * Builds a preferences page with a theme selector, a notification duration selector and six rows,
 * each pairing a stored color with a field type, and writes these choices back to the application
 * properties. The constructor reads the current notification duration and fixes the list of
 * candidate field types. createControl then sorts that list, loads the stored slot colors and type
 * assignments into the parallel slot arrays, and builds the widgets. performOk reads those arrays
 * and both selectors, so it depends on createControl having run first, because the theme selector
 * only exists after that.
 */
package t3.utils.gui.preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.ColorConverter;
import app.utils.document.FieldType;
import app.utils.gui.ColorUtils;
import app.utils.gui.ContentViewer;
import app.utils.gui.PopupUtils;
import t3.utils.gui.theming.ThemeOption;
import t3.utils.appprops.AppProperties;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

class AppearancePage implements PreferencePage {
    private ContentViewer themeCombo;
    /**
     * Starts from the stored toast duration and is replaced by the duration selector's change
     * callback; performOk writes whatever value it holds at that point.
     */
    private long notificationDurationMillis;
    private static final int SLOT_COUNT = 6;
    /**
     * Candidate field types shown in every slot's combo. After the sort in createControl, the
     * order of this list defines what a slot's type index means, both for the combo items and for
     * collectSlotTypes.
     */
    private List fieldTypes;
    /**
     * Parallel arrays indexed by slot number, 0 to SLOT_COUNT - 1: the stored color value, the
     * index into fieldTypes, the swatch label and the type combo for each row.
     */
    int[] slotColors;
    int[] slotTypeIndexes;
    Label[] slotSwatches;
    Combo[] slotTypeCombos;

    public AppearancePage() {
        this.notificationDurationMillis = AppProperties.getInstance().getToastNotificationDuration();
        // Arrays.asList gives a fixed-size list that still supports sort, which createControl
        // relies on.
        this.fieldTypes = Arrays.asList(FieldType.UNKNOWN, FieldType.NULL, FieldType.OBJECT_ID, FieldType.DBREF, FieldType.OBJECT, FieldType.ARRAY, FieldType.STRING, FieldType.NUMBER, FieldType.NUMBER_INT, FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE, FieldType.TIMESTAMP, FieldType.CODE, FieldType.CODE_WITH_SCOPE, FieldType.REGEX, FieldType.BINARY, FieldType.SYMBOL, FieldType.MIN_KEY, FieldType.MAX_KEY);
        this.slotColors = new int[SLOT_COUNT];
        this.slotTypeIndexes = new int[SLOT_COUNT];
        this.slotSwatches = new Label[SLOT_COUNT];
        this.slotTypeCombos = new Combo[SLOT_COUNT];
    }

    @Override
    public Composite createControl(Composite parent) {
        final Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        panel.setLayout(LayoutBuilder.fillDefaults().equalWidth(true).spacing(10, 10).margins(10, 10).create());
        final Composite themeRow = new Composite(panel, SWT.NONE);
        themeRow.setLayout(PopupUtils.createGridLayout(2));
        themeRow.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        final Label themeLabel = new Label(themeRow, SWT.NONE);
        themeLabel.setText("Theme (requires restart):");
        // Themes are offered in enum declaration order, labelled by each option's name, with the
        // stored theme preselected.
        this.themeCombo = new ContentViewer(themeRow, new ArrayList(Arrays.asList(ThemeOption.values())), AppProperties.getInstance().getTheme(), (Function<ThemeOption, String>)ThemeOption::getName);
        this.themeCombo.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
        final Composite durationRow = new Composite(panel, SWT.NONE);
        durationRow.setLayout(PopupUtils.createGridLayout(2));
        durationRow.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        final Label durationLabel = new Label(durationRow, SWT.NONE);
        durationLabel.setText("Notifications duration:");
        // Offers 3, 5 or 10 seconds. A selection only updates the field here; nothing is stored
        // until performOk.
        final ContentViewer durationCombo = new ContentViewer(durationRow, Arrays.asList(3000L, 5000L, 10000L), this.notificationDurationMillis, (Function<Long, String>)this::formatDuration);
        durationCombo.onSelectionChanged((Consumer<Long>) newValue -> this.notificationDurationMillis = newValue);
        final Composite colorPanel = new Composite(panel, SWT.NONE);
        colorPanel.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).extendedMargins(0, 0, 5, 0).create());
        colorPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        final Label helpLabel = new Label(colorPanel, SWT.NONE);
        helpLabel.setText("Configure colors to be used in the tree or table view:");
        final FormComposite slotGroup = new FormComposite(colorPanel, 0);
        // Sorting by description must happen before the slot type indexes are looked up below,
        // because those indexes point into the sorted order.
        this.fieldTypes.sort(Comparator.comparing(FieldType::getDescription));
        final AppProperties props = AppProperties.getInstance();
        final List slotColorList = props.getTypeColorSlots();
        final List typeList = props.getTypeColorAssignments();
        // one row per slot: color swatch, field type selector and edit button
        for (int slotIndex = 0; slotIndex < SLOT_COUNT; ++slotIndex) {
            // A final copy of the loop index, so the lambda below can capture it.
            final int slot = slotIndex;
            // The stored lists may hold fewer than six entries, and missing slots keep the array
            // defaults. With four stored colors, for example, slots 4 and 5 stay at color 0 and,
            // without a stored type, at index 0, which is the first type in sorted order.
            if (slotIndex < slotColorList.size()) {
                this.slotColors[slotIndex] = (Integer) slotColorList.get(slotIndex);
            }
            if (slotIndex < typeList.size()) {
                this.slotTypeIndexes[slotIndex] = this.fieldTypes.indexOf(typeList.get(slotIndex));
            }
            final Label colorBox = new Label(slotGroup, SWT.NONE);
            colorBox.setText("    ");
            // The swatch background is the stored int color converted to RGB. The four spaces give
            // the label enough width to show that color.
            colorBox.setBackground(ColorUtils.getColor(ColorConverter.toRgb(this.slotColors[slotIndex])));
            this.slotSwatches[slotIndex] = colorBox;
            (this.slotTypeCombos[slotIndex] = (Combo)WidgetFactory.combo.createWidget(slotGroup)).setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
            // Every combo receives the same types in the same sorted order, so a combo's selection
            // index equals an index into fieldTypes.
            this.fieldTypes.forEach((Consumer<FieldType>) type -> this.slotTypeCombos[slot].add(type.toString()));
            this.slotTypeCombos[slotIndex].select(this.slotTypeIndexes[slotIndex]);
            this.slotTypeCombos[slotIndex].addSelectionListener(new ComboSelectionListener(this, slot));
            final Button editBtn = new Button(slotGroup, SWT.NONE);
            editBtn.setImage(IconRegistry.getIcon(IconKey.DocumentEdit));
            editBtn.setToolTipText("Edit the type color for this slot");
            editBtn.addSelectionListener(new ColorPickListener(this, slotGroup, slot));
        }
        // The Apply button spans all three columns of the slot grid and sits right-aligned below
        // the rows.
        final Button applyBtn = new Button(slotGroup, SWT.NONE);
        applyBtn.setText("    Apply    ");
        applyBtn.setLayoutData(LayoutDataBuilder.swtDefaults().span(3, 1).align(SWT.RIGHT, SWT.CENTER).grab(true, false).create());
        applyBtn.addSelectionListener(new ApplyListener(this));
        return panel;
    }

    /**
     * Copies the combo's current selection index into the slot's stored index, which
     * collectSlotTypes later maps back to a field type.
     */
    final void updateSlot(final int slot) {
        this.slotTypeIndexes[slot] = this.slotTypeCombos[slot].getSelectionIndex();
    }

    @Override
    public ApplyResult performOk() {
        if (this.slotTypeIndexes != null) {
            final ThemeOption selectedTheme = (ThemeOption) this.themeCombo.getSelectedValue();
            AppProperties.getInstance().setTheme(selectedTheme);
            AppProperties.getInstance().setToastNotificationDuration(this.notificationDurationMillis);
            // Colors are saved in slot order, so position i of the stored list belongs to slot i
            // on the next load.
            final List colors = Arrays.stream(this.slotColors).boxed().collect(Collectors.toList());
            AppProperties.getInstance().setTypeColorSlots(colors);
            final List fieldTypes = this.collectSlotTypes();
            AppProperties.getInstance().setTypeColorAssignments(fieldTypes);
        }
        // Returning null reports no problem, so the dialog moves on to the next page.
        return null;
    }

    @Override
    public void refresh() {
    }

    /**
     * Maps each slot's index back through the sorted fieldTypes, giving one type per slot in slot
     * order.
     */
    private List collectSlotTypes() {
        final List result = new ArrayList();
        for (final int idx : this.slotTypeIndexes) {
            result.add(this.fieldTypes.get(idx));
        }
        return result;
    }

    /**
     * Integer division drops the fraction, so 5000 gives "5 secs".
     */
    private String formatDuration(final long millis) {
        return millis / 1000L + " secs";
    }
}
