/*
 * Lets the user pick a fixed date and time that replace a field's value. The constructor builds a
 * date picker and a time picker in two sections, hooks each to a listener that sends
 * METHOD_UPDATE, and fills both from DefaultValues.lastModifiedDate. writeValue combines the two
 * pickers into one Date on the configuration's FIXED_DATE option, and readValue copies that
 * option's date back into the pickers, so pickers and option can be synced in either direction.
 */
package t3.eldanex.masking.dialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.pmw.tinylog.Logger;

import t3.eldanex.fieldtree.DefaultValues;
import t3.eldanex.fieldtree.FixedDateOption;
import t3.eldanex.fieldtree.MaskingMethod;
import t3.eldanex.fieldtree.TransformationConfig;
import app.task.DataMaskingUi;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

class FixedDatePanel extends MaskingPanel {
    private DateTime timePicker;
    private DateTime datePicker;

    public FixedDatePanel(Composite composite, MaskEventListener listener) {
        super(composite, listener);
        this.valueType = MaskingMethod.FIXED_DATE;
        DataMaskingUi.createTechniqueSection(this, "New date:", (container) -> {
            Composite parent = new Composite(container, SWT.NONE);
            parent.setLayout(LayoutBuilder.fillDefaults().create());
            parent.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).create());
            this.datePicker = new DateTime(parent, 8404996);
            this.datePicker.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).create());
            return parent;
        });
        // datePicker is assigned inside the section callback above, so it must be set by this line
        // for the listener to attach; the same holds for timePicker below.
        this.datePicker.addSelectionListener(new DatePickerListener(this, listener));
        DataMaskingUi.createTechniqueSection(this, "New time:", (container) -> {
            Composite timeArea = new Composite(container, SWT.NONE);
            timeArea.setLayout(LayoutBuilder.fillDefaults().create());
            timeArea.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).create());
            this.timePicker = new DateTime(timeArea, SWT.TIME);
            this.timePicker.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).create());
            return timeArea;
        });
        this.timePicker.addSelectionListener(new TimePickerListener(this, listener));
        // Both pickers start at the default date: the calendar splits it into date fields for one
        // picker and time fields for the other.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DefaultValues.lastModifiedDate);
        this.datePicker.setDate(calendar.get(1), calendar.get(2), calendar.get(5));
        this.timePicker.setTime(calendar.get(11), calendar.get(12), calendar.get(13));
    }


    @Override
    protected void writeValue(TransformationConfig transformationConfig) {
        // The cast requires the configuration to hold a FixedDateOption under FIXED_DATE.
        FixedDateOption date = (FixedDateOption)transformationConfig.getTransformation(MaskingMethod.FIXED_DATE);
        SimpleDateFormat dateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        Calendar calendar = Calendar.getInstance();
        // Calendar and the SWT date picker both count months from zero, so the month passes
        // straight through; the milliseconds are left over from the current time taken by
        // getInstance.
        calendar.set(this.datePicker.getYear(), this.datePicker.getMonth(), this.datePicker.getDay(), this.timePicker.getHours(), this.timePicker.getMinutes(), this.timePicker.getSeconds());

        try {
            // The date goes through Date.toString and back, so the parsed instant depends on the
            // zone name that toString writes; the round trip also drops the leftover milliseconds,
            // since the string stops at seconds. If parsing fails, the error is logged and the
            // option keeps its previous date.
            date.setFixedDate(dateFormat.parse(calendar.getTime().toString()));
        } catch (ParseException e) {
            Logger.error(e);
        }

    }


    @Override
    protected void readValue(TransformationConfig transformationConfig) {
        FixedDateOption option = (FixedDateOption)transformationConfig.getTransformation(this.valueType);
        Calendar calendar = Calendar.getInstance();
        // The option's date must be non-null here, since setTime reads it.
        calendar.setTime(option.getFixedDate());
        this.datePicker.setDate(calendar.get(1), calendar.get(2), calendar.get(5));
        this.timePicker.setTime(calendar.get(11), calendar.get(12), calendar.get(13));
    }


    @Override
    protected void setupExample() {
        this.descriptionLabel.setText("This method replaces the field value with a fixed date and time. In case the date is not set explicitly, Studio 3T will use default values.");
        this.layout();
    }
}
