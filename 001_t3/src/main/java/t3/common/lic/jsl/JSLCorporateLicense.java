package t3.common.lic.jsl;

import java.time.LocalDate;
import java.util.EnumSet;

import t3.common.license.License;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.utils.Edition;
import t3.utils.connman.version.Connection2;

/**
 * A legacy non-commercial license. It covers the version it was issued with; a later version can
 * be used with it only until its last-chance date.
 */
public class JSLCorporateLicense implements License {

    private final Connection2 issueVersion;
    private final LocalDate lastChanceEnds;
    /**
     * The date is passed in, so status and remaining days stay fixed for this instance.
     */
    private final LocalDate today;

    /**
     * @param issueVersion the version the license was issued with
     * @param lastChanceEnds the last day a later version may be used, or null when the running
     *                       version is covered
     * @param today the current date
     */
    public JSLCorporateLicense(Connection2 issueVersion, LocalDate lastChanceEnds, LocalDate today) {
        this.issueVersion = issueVersion;
        this.lastChanceEnds = lastChanceEnds;
        this.today = today;
    }

    public Connection2 getIssueVersion() {
        return issueVersion;
    }

    /**
     * True while a later version than the issued one is being used on borrowed time.
     */
    public boolean isLastChance() {
        return lastChanceEnds != null;
    }

    /**
     * Days left until the last-chance date; 0 on that day or when there is none.
     */
    public int getDaysRemaining() {
        if (lastChanceEnds == null) {
            return 0;
        }
        // Never negative. An end at epoch day 100 with today at day 97 gives 3, and any day past
        // 100 gives 0.
        return (int) Math.max(0, lastChanceEnds.toEpochDay() - today.toEpochDay());
    }

    @Override
    public boolean isNonCommercial() {
        return true;
    }

    @Override
    public boolean isFree() {
        return true;
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        // Callers that visit every license must not pass this type to a visitor.
        throw new UnsupportedOperationException("Legacy licenses are not listed");
    }

    @Override
    public String getName() {
        return "JSL_CORPORATE";
    }

    @Override
    public EnumSet<Edition> getEditions() {
        return EnumSet.of(Edition.CORE);
    }

    @Override
    public LicenseStatus getStatus() {
        // The last-chance day itself is still valid; the license expires from the next day.
        if (lastChanceEnds != null && lastChanceEnds.isBefore(today)) {
            return LicenseStatus.expired("Your non-commercial license does not cover this version");
        }
        return LicenseStatus.valid("Non-Commercial License");
    }
}
