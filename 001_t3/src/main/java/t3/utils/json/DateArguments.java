package t3.utils.json;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.List;

/**
 * The instant given by the arguments of a shell Date(...) call, as JavaScript reads them: none
 * is now; one is milliseconds since 1970 or a date text; several are year, month (0 for
 * January), day, hours, minutes, seconds and milliseconds in the local time zone.
 */
final class DateArguments {

	private DateArguments() {
	}

	/** The instant; null when a single text argument is no date. */
	static Instant toInstant(List<Token> tokens) {
		if (tokens.isEmpty()) {
			return Instant.now();
		}
		if (tokens.size() == 1) {
			Token token = tokens.get(0);
			if (!token.quoted) {
				try {
					// The fraction is dropped: "1500.9" gives 1500 ms after 1970.
					return Instant.ofEpochMilli((long) Double.parseDouble(token.text));
				} catch (NumberFormatException e) {
					// not a number: read as a date text below
				}
			}
			// Quoted text, and unquoted text that is no number, goes to DateParser.
			return DateParser.parseInstant(token.text);
		}
		// Defaults for missing parts: with two arguments, the date is day 1 at midnight.
		int[] parts = { 1970, 0, 1, 0, 0, 0, 0 };
		// Arguments beyond the seventh are ignored.
		for (int i = 0; i < tokens.size() && i < parts.length; i++) {
			String text = tokens.get(i).text;
			try {
				// Fractions are cut toward zero, and NaN becomes 0.
				parts[i] = (int) Double.parseDouble(text);
			} catch (NumberFormatException e) {
				throw new DateTimeParseException("Date argument is not a number", text, 0);
			}
		}
		// Adding the parts instead of passing them lets them overflow as in JavaScript: month 12
		// is January of the next year, and day 0 is the last day of the previous month.
		LocalDateTime local = LocalDateTime.of(parts[0], 1, 1, 0, 0)
				.plusMonths(parts[1])
				.plusDays(parts[2] - 1L)
				.plusHours(parts[3])
				.plusMinutes(parts[4])
				.plusSeconds(parts[5])
				.plusNanos(parts[6] * 1_000_000L);
		// The local time is read in the system time zone.
		return local.atZone(ZoneId.systemDefault()).toInstant();
	}
}
