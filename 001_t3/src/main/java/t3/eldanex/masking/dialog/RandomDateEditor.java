/*
 * Provides the panel for replacing a value with a random date and time inside an interval set by
 * four pickers: start date, start time, end date and end time. The constructor builds the pickers,
 * routes their changes to the target as method updates and fills them from the default creation
 * and expiration dates. writeValue combines each date picker with its time picker into an instant
 * built in GMT and stores the results as the lower and upper bounds of the configuration's random
 * date option. readValue splits stored bounds back into the pickers using GMT fields.
 */
package t3.eldanex.masking.dialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.eldanex.fieldtree.DefaultValues;
import t3.eldanex.fieldtree.DialogEvent;
import t3.eldanex.fieldtree.MaskingMethod;
import t3.eldanex.fieldtree.RandomDateOption;
import t3.eldanex.fieldtree.TransformationConfig;
import app.task.DataMaskingUi;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

class RandomDateEditor extends MaskingPanel {

  /**
   * Each date picker holds only the day part, and each time picker only the clock part, of one
   * interval bound.
   */
  private DateTime endTimePicker;
  private DateTime startTimePicker;
  private DateTime endDatePicker;
  private DateTime startDatePicker;

  public RandomDateEditor(Composite parentPanel, MaskEventListener target) {
    super(parentPanel, target);

    this.valueType = MaskingMethod.RANDOM_DATE;

    DataMaskingUi.createTechniqueSection(this, "New date interval:", (sectionPanel) -> {
      Composite datePanel = new Composite(sectionPanel, SWT.NONE);
      datePanel.setLayout(LayoutBuilder.fillDefaults().numColumns(3).equalWidth(false).create());
      datePanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

      this.startDatePicker = new DateTime(datePanel, 8470532);
      startDatePicker.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).create());
      // Each picker gets its own listener, but all four send the same method update, so the target
      // learns only that the interval changed.
      startDatePicker.addSelectionListener(new StartDateListener(this, target));

      Label hyphen = new Label(datePanel, SWT.NONE);
      hyphen.setText(" - ");

      this.endDatePicker = new DateTime(datePanel, 8404996);
      endDatePicker.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).create());
      endDatePicker.addSelectionListener(new EndDateListener(this, target));
      return datePanel;
    });

    DataMaskingUi.createTechniqueSection(this, "New time interval:", (sectionPanel) -> {
      Composite timePanel = new Composite(sectionPanel, SWT.NONE);
      timePanel.setLayout(LayoutBuilder.fillDefaults().numColumns(3).equalWidth(false).create());
      timePanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

      this.startTimePicker = new DateTime(timePanel, SWT.TIME);
      startTimePicker.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).create());
      startTimePicker.addSelectionListener(new StartTimeListener(this, target));

      Label hyphen = new Label(timePanel, SWT.NONE);
      hyphen.setText(" - ");
      this.endTimePicker = new DateTime(timePanel, SWT.TIME);
      endTimePicker.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).create());
      endTimePicker.addSelectionListener(new EndTimeListener(this, target));
      return timePanel;
    });

    // The end time picker also sends a method update on modify events, in addition to its
    // selection listener.
    endTimePicker.addListener(SWT.Modify,
        (event) -> {
          target.onEvent(DialogEvent.METHOD_UPDATE, null);
        });

    // This default calendar uses the local time zone, while writeValue and readValue use GMT;
    // Calendar months run from 0 and are passed to the pickers unchanged.
    Calendar defaultValue = Calendar.getInstance();
    defaultValue.setTime(DefaultValues.creationDate);
    startDatePicker.setDate(defaultValue.get(Calendar.YEAR), defaultValue.get(Calendar.MONTH),
        defaultValue.get(Calendar.DATE));
    startTimePicker.setTime(defaultValue.get(Calendar.HOUR_OF_DAY), defaultValue.get(Calendar.MINUTE),
        defaultValue.get(Calendar.SECOND));

    // The same calendar is reused for the end bound; setTime replaces every field, so nothing
    // carries over from the start.
    defaultValue.setTime(DefaultValues.expirationDate);
    endDatePicker.setDate(defaultValue.get(Calendar.YEAR), defaultValue.get(Calendar.MONTH),
        defaultValue.get(Calendar.DATE));
    endTimePicker.setTime(defaultValue.get(Calendar.HOUR_OF_DAY), defaultValue.get(Calendar.MINUTE),
        defaultValue.get(Calendar.SECOND));
  }

  @Override
  protected void writeValue(TransformationConfig config) {
    RandomDateOption rd = (RandomDateOption) config.getTransformation(MaskingMethod.RANDOM_DATE);
    // Fields set on this calendar are read as GMT, so a picker time of 14:30:00 means 14:30:00
    // GMT.
    Calendar newInf = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));

    SimpleDateFormat formatter = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
    formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));

    // Calendar.set takes a 0-based month, which is what the date picker returns, so no adjustment
    // is needed.
    newInf.set(this.startDatePicker.getYear(),
        this.startDatePicker.getMonth(), this.startDatePicker.getDay(),
        this.startTimePicker.getHours(), this.startTimePicker.getMinutes(),
        this.startTimePicker.getSeconds());

    Date newDate = newInf.getTime();
    newDate.toInstant().atZone(ZoneOffset.UTC);

    // The start of the interval is stored after a text round trip through a GMT formatter.
    try {
      rd.setRandomInfDate(formatter.parse(newDate.toString()));
    } catch (ParseException pe) {
      Logger.error(pe);
    }

    // The calendar is reused for the end bound, and all six date and time fields are overwritten
    // here.
    newInf.set(this.endDatePicker.getYear(),
        this.endDatePicker.getMonth(), this.endDatePicker.getDay(),
        this.endTimePicker.getHours(), this.endTimePicker.getMinutes(),
        this.endTimePicker.getSeconds());

    // Unlike the start bound, the end bound is stored as the calendar's instant directly.
    rd.setRandomSupDate(newInf.getTime());
  }

  @Override
  protected void readValue(TransformationConfig config) {
    RandomDateOption rd = (RandomDateOption) config.getTransformation(valueType);

    // Reads stored dates in GMT, as writeValue does.
    Calendar fillDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
    // With a GMT calendar, an end bound written as 14:30:00 GMT shows as 14:30 on the picker
    // again, whatever the local zone.
    fillDate.setTime(rd.getRandomInfDate());
    startDatePicker.setDate(
        fillDate.get(Calendar.YEAR), fillDate.get(Calendar.MONTH), fillDate.get(Calendar.DATE));
    startTimePicker.setTime(fillDate.get(Calendar.HOUR_OF_DAY), fillDate.get(Calendar.MINUTE),
        fillDate.get(Calendar.SECOND));

    // The calendar is reused here; setTime replaces all its fields with those of the upper bound.
    fillDate.setTime(rd.getRandomSupDate());
    endDatePicker.setDate(
        fillDate.get(Calendar.YEAR), fillDate.get(Calendar.MONTH), fillDate.get(Calendar.DATE));

    endTimePicker.setTime(fillDate.get(Calendar.HOUR_OF_DAY), fillDate.get(Calendar.MINUTE),
        fillDate.get(Calendar.SECOND));

  }

  @Override
  protected void setupExample() {
    this.descriptionLabel
        .setText("This method replaces the field value with a date and time in a given interval. "
            + "In case the date is not set explicitly, "
            + "Acme Workbench will use default values.");

    this.layout();
  }

}
