/*
 * Edits the subtract-percentage method, which uses either a fixed percentage or a random one
 * between a minimum and a maximum. A checkbox picks the mode, and a StackLayout shows either the
 * interval fields or the fixed field in one shared slot. FixedPercentToggleHandler switches the
 * layer and records the mode in useFixedPercent. All three number fields accept digits only,
 * refill an emptied field with its default on focus loss, and are read through getters that fall
 * back to the same defaults. readValue loads a SubtractPercentageTransformation into the widgets,
 * writeValue stores the mode and all three numbers, and setupExample attaches listeners that raise
 * EXAMPLE_UPDATE.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.fieldtree.DefaultValues;
import t3.eldanex.fieldtree.DialogEvent;
import t3.eldanex.fieldtree.MaskingMethod;
import t3.eldanex.fieldtree.SubtractPercentageTransformation;
import t3.eldanex.fieldtree.TransformationConfig;
import app.task.DataMaskingUi;
import t3.utils.TextUtils;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

class SubtractPercentageEditor extends MaskingPanel {

    Text percentValueText;
    Text minPercentText;
    Text maxPercentText;
    Button fixedPercentCheckbox;
    /**
     * writeValue reads this field rather than the checkbox, and it changes only when the
     * checkbox's selection listeners run. It starts false, matching the interval layer that the
     * constructor shows first.
     */
    boolean useFixedPercent = false;

    public SubtractPercentageEditor(Composite parent, MaskEventListener target) {
        super(parent, target);
        valueType = MaskingMethod.SUBTRACT_PERCENTAGE_FROM_NUMBER;

        DataMaskingUi.createTechniqueSection(this, "Use fixed percentage:", (mgmt) -> {
            fixedPercentCheckbox = new Button(mgmt, SWT.CHECK);
            fixedPercentCheckbox.setSelection(false);
            // This overrides the setSelection(false) just above. The StackLayout below still
            // starts on the interval layer, which can disagree with a true default until
            // readValue fires the selection event.
            fixedPercentCheckbox.setSelection(DefaultValues.defaultUseSubtractFixedPercentage);
            return fixedPercentCheckbox;
        });

        // interval and fixed value inputs share one slot, switched by the checkbox
        final var switcherWrap = new Composite(this, SWT.NONE);
        // StackLayout sizes the slot to its largest child and shows only topControl.
        final var stackLayout = new StackLayout();
        switcherWrap.setLayout(stackLayout);
        // Spans two columns of the parent's grid, so the switched inputs take the full row.
        switcherWrap.setLayoutData(LayoutDataBuilder.fillHorizontal().grab(true, false).span(2, 1).build());

        // Both sections are built inside switcherWrap, so StackLayout can switch between them.
        final var pintValueLayer = DataMaskingUi.createTechniqueSection(switcherWrap, "Percentage interval:", (mgmt) -> {
            final var wrap = new Composite(mgmt, SWT.NONE);
            // Three columns hold the min field, the separator label and the max field.
            wrap.setLayout(LayoutBuilder.create().margins(0, 0).numColumns(3).equalWidth(false).build());
            wrap.setLayoutData(LayoutDataBuilder.fillHorizontal().grab(true, false).build());

            minPercentText = new Text(wrap, SWT.NONE);
            minPercentText.setLayoutData(LayoutDataBuilder.fillHorizontal().grab(true, false).build());
            // Uses the same digit check as the other fields: an insertion containing any non-digit
            // is rejected whole, and deletions pass because their text is empty.
            minPercentText.addVerifyListener((e) -> {
                final var txt = e.text;
                final var chars = new char[txt.length()];
                txt.getChars(0, chars.length, chars, 0);
                for (var c : chars)
                    if (('0' > c) || (c > '9')) {
                        e.doit = false;
                        return;
                    }
            });
            // Set before the focus listener is attached; the modify listeners are added later in
            // setupExample, so this does not raise an example update.
            minPercentText.setText(Integer.toString(DefaultValues.defaultSubtractRandomPercentageMin));
            minPercentText.addFocusListener(new MinPercentFocusHandler(this)); // focusLost

            final var separator = new Label(wrap, SWT.NONE);
            separator.setText(" - ");

            // Both interval fields use SWT.NONE and so have no border, unlike the fixed field,
            // which is created with SWT.BORDER.
            maxPercentText = new Text(wrap, SWT.NONE);
            maxPercentText.setLayoutData(LayoutDataBuilder.fillHorizontal().grab(true, false).build());
            maxPercentText.addVerifyListener((e) -> {
                final var txt = e.text;
                final var chars = new char[txt.length()];
                txt.getChars(0, chars.length, chars, 0);
                for (var c : chars)
                    if (('0' > c) || (c > '9')) {
                        e.doit = false;
                        return;
                    }
            });
            maxPercentText.setText(Integer.toString(DefaultValues.defaultSubtractRandomPercentageMax));
            maxPercentText.addFocusListener(new MaxPercentFocusHandler(this)); // focusLost

            return wrap;
        });

        // The fixed-percentage section is the other StackLayout child.
        var percentValueLayer = DataMaskingUi.createTechniqueSection(switcherWrap, "Percentage value:", (mgmt) -> {
            percentValueText = new Text(mgmt, SWT.BORDER);
            percentValueText.setLayoutData(LayoutDataBuilder.fillHorizontal().grab(true, false).build());
            percentValueText.addVerifyListener((e) -> {
                final var txt = e.text;
                final var chars = new char[txt.length()];
                txt.getChars(0, chars.length, chars, 0);
                for (var c : chars)
                    if (('0' > c) || (c > '9')) {
                        e.doit = false;
                        return;
                    }
            });
            // Set before the modify listener below is attached, so this default raises no event.
            percentValueText.setText(Integer.toString(DefaultValues.defaultSubtractFixedPercentage));
            // This listener is attached here and again in setupExample, so after setup each
            // change to this field raises EXAMPLE_UPDATE twice.
            percentValueText.addModifyListener((e) -> target.handleEvent(DialogEvent.EXAMPLE_UPDATE, null));
            percentValueText.addFocusListener(new PercentValueFocusHandler(this)); // focusLost
            return percentValueText;
        });

        // Added after both layers exist, because the handler holds references to them. It is the
        // first selection listener on the checkbox, so the layer and the flag are updated before
        // the handler added in setupExample runs.
        fixedPercentCheckbox.addSelectionListener(new FixedPercentToggleHandler(this, stackLayout, percentValueLayer, pintValueLayer, switcherWrap));
        // Without a topControl, StackLayout would show none of its children.
        stackLayout.topControl = pintValueLayer;
    }

    /**
     * Examples: "15" gives 15, and empty text gives defaultSubtractFixedPercentage without
     * touching the field. "3000000000" overflows an int, so the field is reset and the default is
     * returned. Values above 100 are returned unchanged.
     */
    public Integer getPercentValue() {
        final var str = percentValueText.getText();
        if (TextUtils.isEmpty(str))
            return DefaultValues.defaultSubtractFixedPercentage;

        try {
            return Integer.parseInt(str);
        } catch (final NumberFormatException nfe) {
            // Resetting the text fires the field's modify listeners, which raise EXAMPLE_UPDATE
            // once they are attached.
            percentValueText.setText(Integer.toString(DefaultValues.defaultSubtractFixedPercentage));
        }

        return DefaultValues.defaultSubtractFixedPercentage;
    }

    /**
     * Falls back to defaultSubtractRandomPercentageMin on empty or overflowing input. Nothing here
     * checks that min is less than or equal to max.
     */
    public Integer getMinPercent() {
        final var str = minPercentText.getText();
        if (TextUtils.isEmpty(str))
            return DefaultValues.defaultSubtractRandomPercentageMin;

        try {
            return Integer.parseInt(str);
        } catch (final NumberFormatException nfe) {
            // The field is rewritten so that it shows the value that is actually returned.
            minPercentText.setText(Integer.toString(DefaultValues.defaultSubtractRandomPercentageMin));
        }

        return DefaultValues.defaultSubtractRandomPercentageMin;
    }

    /**
     * Falls back to defaultSubtractRandomPercentageMax on empty or overflowing input.
     */
    public int getMaxPercent() {
        final var str = maxPercentText.getText();
        if (TextUtils.isEmpty(str))
            return DefaultValues.defaultSubtractRandomPercentageMax;

        try {
            return Integer.parseInt(str);
        } catch (final NumberFormatException nfe) {
            maxPercentText.setText(Integer.toString(DefaultValues.defaultSubtractRandomPercentageMax));
        }

        return DefaultValues.defaultSubtractRandomPercentageMax;
    }

    public boolean isUseFixedPercent() {
        return useFixedPercent;
    }

    @Override
    protected void writeValue(TransformationConfig tConfig) {
        // Looked up by SUBTRACT_PERCENTAGE_FROM_NUMBER, the same key that readValue reaches
        // through valueType; a setting of another type under that key makes the cast throw
        // ClassCastException.
        final var converted = (SubtractPercentageTransformation)tConfig.getTransformation(MaskingMethod.SUBTRACT_PERCENTAGE_FROM_NUMBER);
        converted.setUseSubtractFixedPercentage(useFixedPercent);
        // The interval and the fixed value are both stored whatever the mode, so the numbers for
        // the inactive mode stay in the config.
        converted.setSubtractRandomPercentageMin(getMinPercent());
        converted.setSubtractRandomPercentageMax(getMaxPercent());
        converted.setSubtractFixedPercentage(getPercentValue());
    }

    @Override
    protected void readValue(TransformationConfig tConfig) {
        final var converted = (SubtractPercentageTransformation)tConfig.getTransformation(valueType);
        // By the time the checkbox notification below runs, all three fields already hold the
        // loaded numbers.
        percentValueText.setText(Integer.toString(converted.getSubtractFixedPercentage()));
        minPercentText.setText(Integer.toString(converted.getSubtractRandomPercentageMin()));
        maxPercentText.setText(Integer.toString(converted.getSubtractRandomPercentageMax()));
        // setSelection does not fire events, so the notification below is needed to switch the
        // visible layer and update useFixedPercent. Once setupExample has run, it also raises
        // EXAMPLE_UPDATE.
        fixedPercentCheckbox.setSelection(converted.getUseSubtractFixedPercentage());
        fixedPercentCheckbox.notifyListeners(SWT.Selection, null);
    }

    @Override
    protected void setupExample() {
        // Added after FixedPercentToggleHandler, so the example refresh sees the updated
        // useFixedPercent.
        fixedPercentCheckbox.addSelectionListener(new FixedPercentUpdateHandler(this));
        // From here on, every edit of the interval fields, whether typed or set programmatically,
        // raises EXAMPLE_UPDATE.
        minPercentText.addModifyListener((e) -> target.handleEvent(DialogEvent.EXAMPLE_UPDATE, null));
        maxPercentText.addModifyListener((e) -> target.handleEvent(DialogEvent.EXAMPLE_UPDATE, null));
        percentValueText.addModifyListener((e) -> target.handleEvent(DialogEvent.EXAMPLE_UPDATE, null));
        descriptionLabel.setText(
                "This method subtracts from a field value a fixed percentage or a random one defined within a given range. In case values are not set explicitly, Studio 3T will use default values.");
    }

}
