package t3.utils.json;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.Locale;

/**
 * ISO-8601 dates as the mongo shell's ISODate() takes them: a date, optionally a time with or
 * without seconds and fraction, optionally a zone offset or "Z". Without an offset the time is
 * UTC; without a time it is midnight.
 */
final class IsoDates {

	/**
	 * Seconds need minutes, and a fraction needs seconds. The fraction takes 0 to 9 digits after a
	 * point.
	 */
	private static final DateTimeFormatter FORMAT = new DateTimeFormatterBuilder()
			.appendPattern("uuuu-MM-dd")
			.optionalStart()
			.appendLiteral('T')
			.appendPattern("HH:mm")
			.optionalStart()
			.appendPattern(":ss")
			.optionalStart()
			.appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true)
			.optionalEnd()
			.optionalEnd()
			.optionalEnd()
			.optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
			.optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
			.optionalStart().appendOffset("+HH", "Z").optionalEnd()
			.parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
			.parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
			.parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
			.parseDefaulting(ChronoField.OFFSET_SECONDS, 0)
			.toFormatter(Locale.ROOT);

	private IsoDates() {
	}

	/** The instant the text stands for, or null when it is no ISO date. */
	static Instant parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			// Offsets are tried as "+HH:MM", then "+HHMM", then "+HH". With none, OFFSET_SECONDS
			// defaults to 0, so "T10:15+02" and "T08:15" give the same instant. Surrounding
			// whitespace is trimmed.
			return OffsetDateTime.parse(text.trim(), FORMAT).toInstant();
		} catch (DateTimeParseException e) {
			return null;
		}
	}
}
