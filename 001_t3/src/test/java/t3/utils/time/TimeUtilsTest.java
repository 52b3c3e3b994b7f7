/*
 * Checks that instants are written in UTC without the T or zone, and that isPast compares them
 * with the current time.
 */
package t3.utils.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.Instant;

import org.junit.jupiter.api.Test;

class TimeUtilsTest {

    @Test
    void instantsAreShownInUtcAndComparedWithNow() {
        assertEquals("2024-03-01 14:05:09", TimeUtils.formatInstant(Instant.parse("2024-03-01T14:05:09Z")));
        // A minute on either side of now leaves room for the time that passes between the two
        // calls.
        assertTrue(TimeUtils.isPast(Instant.now().minus(Duration.ofMinutes(1))));
        assertFalse(TimeUtils.isPast(Instant.now().plus(Duration.ofMinutes(1))));
    }
}
