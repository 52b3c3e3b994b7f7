/*
 * Checks that durations are written in hours, minutes and seconds only as far as needed.
 */
package t3.utils.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class TimeFormatterTest {

    @Test
    void durationsShowTheLargestUnitsNeeded() {
        assertEquals("2m 30s", TimeFormatter.format(Duration.ofSeconds(150)));
        // 3725 s is 1 h 2 min 5 s, with minutes and seconds padded to two digits.
        assertEquals("1h 02m 05s", TimeFormatter.format(Duration.ofSeconds(3725)));
        assertEquals("4.250s", TimeFormatter.format(Duration.ofMillis(4250)));
    }
}
