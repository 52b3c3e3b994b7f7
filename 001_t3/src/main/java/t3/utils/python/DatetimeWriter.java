/*
 * Writes a date as a Python datetime.strptime call on its formatted local-time text. It then
 * attaches a FixedOffset tzinfo whose size in minutes comes from the offset suffix of that text,
 * and registers both imports.
 */
package t3.utils.python;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class DatetimeWriter extends ValueWriterBase {

	final PythonContext context;

	DatetimeWriter(PythonContext context) {
		this.context = context;
	}

	@Override
	public void write(Object value, StringBuilder sb, ValueFormat flags) {
		context.addImport("datetime.datetime");
		context.addImport("bson.tz_util.FixedOffset");
		String s = PythonContext.dateFormat.format(value);
		// The last five characters hold the offset: sign, two hour digits, two minute digits
		String timezone = s.substring(s.length() - 5);
		// The sign is carried onto the minutes as well. For "-0530" the hours parse as -05 and the
		// minutes as -30, so the offset is -5 * 60 + -30 = -330 minutes.
		int tzHours = Integer.parseInt(timezone.substring(0, 3));
		int tzMinutes = Integer.parseInt(timezone.substring(0, 1) + timezone.substring(3, 5));
		String date = s.substring(0, s.length() - 5);
		append(sb, "datetime.strptime(" +
			context.quote(date) + ", \"%Y-%m-%d %H:%M:%S.%f\").replace(tzinfo = FixedOffset(" +
			String.format("%d", tzHours * 60 + tzMinutes) + ", " + context.quote(timezone) + "))");
	}

}
