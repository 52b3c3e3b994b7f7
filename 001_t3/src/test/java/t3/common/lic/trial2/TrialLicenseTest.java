/*
 * Builds trial licences against a fixed TODAY and checks both the day a trial ends and which later
 * versions grant the trial again.
 */
package t3.common.lic.trial2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import t3.utils.connman.version.Connection2;

class TrialLicenseTest {

    private static final LocalDate TODAY = LocalDate.of(2026, 3, 10);

    @Test
    void trialIsRefusedOnTheDayItEnds() {
        // The two trials differ only in their start, one day apart. Started 29 days before TODAY a
        // trial has 1 day left; started 30 days before it is expired with 0, so the end day itself
        // is already refused.
        TrialLicense running = new TrialLicense(TODAY.minusDays(29), TrialLicense.TRIAL_DAYS, false,
                Connection2.of(1, 0, 0), false, TODAY, true);
        TrialLicense ended = new TrialLicense(TODAY.minusDays(30), TrialLicense.TRIAL_DAYS, false,
                Connection2.of(1, 0, 0), false, TODAY, true);

        assertEquals(1, running.getDaysRemaining());
        assertTrue(running.getStatus().isActive());
        assertTrue(ended.isExpired());
        assertEquals(0, ended.getDaysRemaining());
        assertFalse(ended.getStatus().isActive());
    }

    @Test
    void trialIsGrantedAgainOnlyInALaterVersion() {
        // The trial was made in version 2.1.0. The later patch 2.1.5 and the earlier 2.0.0 are
        // refused; only the step to 2.2.0 grants it again.
        TrialLicense trial = new TrialLicense(TODAY.minusDays(40), TrialLicense.TRIAL_DAYS, false,
                Connection2.of(2, 1, 0), false, TODAY, true);

        assertFalse(trial.canReactivateIn(Connection2.of(2, 1, 5)));
        assertFalse(trial.canReactivateIn(Connection2.of(2, 0, 0)));
        assertTrue(trial.canReactivateIn(Connection2.of(2, 2, 0)));
    }
}
