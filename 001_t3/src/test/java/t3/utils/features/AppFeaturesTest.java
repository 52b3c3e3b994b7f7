/*
 * Checks that setting the system property 3t.restricted to "true" disables both password export
 * and password reveal in AppFeatures.
 */
package t3.utils.features;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AppFeaturesTest {

    @Test
    void restrictedModeDisablesPasswordExportAndReveal() {
        // Cleared first, so a value left by another test in the same JVM cannot decide the first
        // assertion.
        System.clearProperty("3t.restricted");
        assertFalse(AppFeatures.isPasswordExportDisabled());
        System.setProperty("3t.restricted", "true");
        try {
            assertTrue(AppFeatures.isPasswordExportDisabled());
            assertTrue(AppFeatures.isPasswordRevealDisabled());
        } finally {
            System.clearProperty("3t.restricted");
        }
    }
}
