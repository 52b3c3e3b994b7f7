package t3.eldanex.license.trial;

/**
 * Wizard state of the trial renewal dialog. Renewal needs no state beyond the page data, so it
 * holds nothing.
 */
class TrialRenewalState {
}
