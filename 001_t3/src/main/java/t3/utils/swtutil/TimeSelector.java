/*
 * A composite holding up to two SWT DateTime controls and a "Run Now" push button, laid out in
 * three borderless columns. setDateTime copies a LocalDateTime into whichever controls exist.
 * getDateTime builds a value back from them, taking the date parts it lacks from today and setting
 * the time parts it lacks to zero. The button calls the given Runnable each time it is selected.
 */
package t3.utils.swtutil;

import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

import t3.utils.widgets.LayoutBuilder;

/**
 * Picks a date and/or a time, with a button to run something at once.
 */
public class TimeSelector extends Composite {

    private final DateTime date;
    private final DateTime time;

    public TimeSelector(Composite parent, int style, boolean withDate, boolean withTime, Runnable onRun) {
        // The composite itself always gets SWT.NONE; the caller's style goes only to the DateTime
        // controls.
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.create().numColumns(3).margins(0, 0).build());
        // The date or time control stays null when its flag is false, which is why both accessors
        // test each control before using it.
        date = withDate ? new DateTime(this, style | SWT.DATE | SWT.DROP_DOWN) : null;
        time = withTime ? new DateTime(this, style | SWT.TIME) : null;
        Button run = new Button(this, SWT.PUSH);
        run.setText("Run Now");
        run.addListener(SWT.Selection, e -> onRun.run());
    }

    public void setDateTime(LocalDateTime value) {
        if (date != null) {
            // SWT months run 0 to 11 and LocalDateTime months run 1 to 12, so March (3) is set as
            // 2; getDateTime adds the one back.
            date.setDate(value.getYear(), value.getMonthValue() - 1, value.getDayOfMonth());
        }
        if (time != null) {
            time.setTime(value.getHour(), value.getMinute(), value.getSecond());
        }
    }

    /** The date and time shown; the parts not shown are today's date or midnight. */
    public LocalDateTime getDateTime() {
        LocalDateTime now = LocalDateTime.now();
        int year = date != null ? date.getYear() : now.getYear();
        int month = date != null ? date.getMonth() + 1 : now.getMonthValue();
        int day = date != null ? date.getDay() : now.getDayOfMonth();
        int hour = time != null ? time.getHours() : 0;
        int minute = time != null ? time.getMinutes() : 0;
        int second = time != null ? time.getSeconds() : 0;
        return LocalDateTime.of(year, month, day, hour, minute, second);
    }
}
