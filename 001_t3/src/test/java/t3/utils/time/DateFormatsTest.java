/*
 * Checks that the date formatters read typed text in the zone they were made for, unless the text
 * carries its own offset.
 */
package t3.utils.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;

import org.junit.jupiter.api.Test;

class DateFormatsTest {

    @Test
    void typedDatesAreReadInTheGivenZoneUnlessTheyCarryAnOffset() {
        assertEquals(Instant.parse("2024-03-01T13:05:00Z"),
                DateFormats.createDateTimeFormatter("Europe/Berlin").parse("2024-03-01 14:05", Instant::from));
        // Berlin is one hour ahead of UTC on 1 March, so midnight there is 23:00 on 29 February in
        // UTC.
        assertEquals(Instant.parse("2024-02-29T23:00:00Z"),
                DateFormats.createDateFormatter("Europe/Berlin").parse("2024-03-01", Instant::from));
        // The +02:00 in the text wins over the formatter's UTC, so 14:05:09 becomes 12:05:09.
        assertEquals(Instant.parse("2024-03-01T12:05:09Z"),
                DateFormats.createZoneFormatter("UTC").parse("2024-03-01 14:05:09 +02:00", Instant::from));
    }
}
