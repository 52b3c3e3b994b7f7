package app.utils.gui;

/**
 * How a trial dialog ended.
 */
public enum TrialDialogResult {
    DIALOG_CLOSED,
    RENEW_TRIAL_FINISHED,
    RENEW_TRIAL_CANCELED
}
