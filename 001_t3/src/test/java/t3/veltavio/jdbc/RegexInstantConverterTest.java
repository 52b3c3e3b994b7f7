/*
 * Checks that timestamp text without a zone becomes an Instant in UTC with its fraction kept to
 * milliseconds, and that text that is no timestamp gives an empty Optional.
 */
package t3.veltavio.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import t3.veltavio.schema.Value;

class RegexInstantConverterTest {

    @Test
    void timestampTextBecomesInstantWithMillis() {
        RegexInstantConverter converter = new RegexInstantConverter();
        assertEquals(Optional.of(Instant.parse("2020-01-02T03:04:05.500Z")),
                converter.toInstant(new Value(null, "2020-01-02 03:04:05.5", false)));
        // Of the six digits .123456, only .123 is kept; the rest of the fraction is dropped.
        assertEquals(Optional.of(Instant.parse("2020-01-02T03:04:05.123Z")),
                converter.toInstant(new Value(null, "2020-01-02 03:04:05.123456", false)));
        assertEquals(Optional.empty(), converter.toInstant(new Value(null, "not a date", false)));
    }
}
