/*
 * Parses stored non-commercial licence records made of pipe-separated fields, and checks which
 * records are refused and which are not read at all.
 */
package t3.common.lic.noncommercial2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class NonCommercialLicenseTest {

    @Test
    void storedRecordMarkedExpiredIsRefused() {
        // This record parses, but it is inactive with 0 days left. It differs from the unread
        // records in its first and fourth fields.
        NonCommercialLicense license = NonCommercialLicense.parse("nc|01.02.2026 10:00:00|2026.1.0|true|true");

        assertFalse(license.getStatus().isActive());
        assertEquals(0, license.getDaysRemaining());
    }

    @Test
    void tamperedRecordIsNotRead() {
        assertNull(NonCommercialLicense.parse("xx|01.02.2026 10:00:00|2026.1.0|false|true"));
        // A day and an hour that cannot exist also make parse return null.
        assertNull(NonCommercialLicense.parse("nc|31.02.2026 99:00:00|2026.1.0|false|true"));
    }
}
