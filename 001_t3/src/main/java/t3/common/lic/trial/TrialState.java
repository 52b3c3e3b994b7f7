package t3.common.lic.trial;

/**
 * Wizard state of the trial renewal wizard. Renewal needs no state beyond the form data, so it
 * holds nothing.
 */
class TrialState {
}
