package t3.common.lic.trial2;

import java.time.LocalDate;
import java.util.EnumSet;

import t3.common.license.License;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.utils.Edition;
import t3.utils.connman.version.Connection2;

/**
 * A time-limited evaluation of all editions. It starts on its start date and lasts its length in
 * days; on the date it ends it has no days left.
 */
public class TrialLicense implements License {

    /**
     * Length of the first trial and of a trial granted by an update.
     */
    public static final int TRIAL_DAYS = 30;

    /**
     * Length of an extended (renewed) trial.
     */
    public static final int EXTENDED_TRIAL_DAYS = 7;

    private final LocalDate startDate;
    private final int lengthInDays;
    private final boolean extended;
    private final Connection2 issueVersion;
    private final boolean updateTrial;
    private final LocalDate today;
    private boolean saved;

    /**
     * @param startDate the day the trial started
     * @param lengthInDays how many days it lasts
     * @param extended true for an extended (renewed) trial
     * @param issueVersion the version the trial was granted in
     * @param updateTrial true if it was granted because the user updated to a new version
     * @param today the current date
     * @param saved true if this trial is already stored
     */
    public TrialLicense(LocalDate startDate, int lengthInDays, boolean extended, Connection2 issueVersion,
                        boolean updateTrial, LocalDate today, boolean saved) {
        this.startDate = startDate;
        this.lengthInDays = lengthInDays;
        this.extended = extended;
        this.issueVersion = issueVersion;
        this.updateTrial = updateTrial;
        this.today = today;
        // When saved is false, needsSave reports that this trial still has to be stored.
        this.saved = saved;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getExpiryDate() {
        // Example: a start of 1 March and 30 days give an expiry of 31 March.
        return startDate.plusDays(lengthInDays);
    }

    /**
     * Days left until the expiry date; never below 0.
     */
    public int getDaysRemaining() {
        // Example: with an expiry of 31 March, 21 March gives 10 days and 31 March gives 0.
        long days = getExpiryDate().toEpochDay() - today.toEpochDay();
        // A today before the start would count more days than the trial has, so the result is
        // capped at lengthInDays. A past expiry gives a negative count, so it is raised to 0.
        return (int) Math.max(0, Math.min(lengthInDays, days));
    }

    public int getRemainingDays() {
        return getDaysRemaining();
    }

    /**
     * The total length of this trial in days.
     */
    public int getTrialEdition() {
        return lengthInDays;
    }

    public boolean isExpired() {
        // A trial is already expired on its expiry date, the day getDaysRemaining first gives 0.
        return !today.isBefore(getExpiryDate());
    }

    public boolean getExpired() {
        return isExpired();
    }

    /**
     * True for an extended (renewed) trial.
     */
    public boolean getLimited() {
        return extended;
    }

    public boolean isUpdateTrial() {
        return updateTrial;
    }

    public Connection2 getIssueVersion() {
        return issueVersion;
    }

    /**
     * A trial can be granted again only in a later major.minor version than the one it was granted in.
     */
    public boolean canReactivateIn(Connection2 version) {
        // If either version is null, the trial is never granted again.
        return issueVersion != null && version != null && issueVersion.isLessThan(version);
    }

    /**
     * True while this trial has not been stored.
     */
    public boolean needsSave() {
        return !saved;
    }

    public void markSaved() {
        this.saved = true;
    }

    @Override
    public boolean isTrial() {
        return true;
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public String getName() {
        return "TRIAL";
    }

    @Override
    public EnumSet<Edition> getEditions() {
        // Every edition is covered, so getEdition gives the most valuable one while the trial is
        // active.
        return EnumSet.allOf(Edition.class);
    }

    @Override
    public LicenseStatus getStatus() {
        if (isExpired()) {
            return LicenseStatus.expired("Trial expired");
        }
        return LicenseStatus.valid("Trial License");
    }

    @Override
    public String toString() {
        return "Trial from " + startDate + " for " + lengthInDays + " days" + (extended ? " (extended)" : "");
    }
}
