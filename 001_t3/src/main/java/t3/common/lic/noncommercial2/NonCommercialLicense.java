/*
 * Represents a free Core-edition license with an issue instant, an app version, an expired flag
 * and a self-assigned flag. It serializes to and from the pipe-separated text
 * nc|issued|version|expired|selfAssigned. Instances come only from create or parse, and expired is
 * the only flag settable from outside. Status and days-remaining both read that flag.
 * Self-assigned licenses run EXPIRY_DAYS from the issue date.
 */
package t3.common.lic.noncommercial2;

import com.google.common.base.Strings;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.EnumSet;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.utils.Edition;
import t3.utils.connman.version.Connection2;

public class NonCommercialLicense implements License {
    public static final int EXPIRY_DAYS = 30;

    /**
     * Timestamps are written and read in UTC at whole-second precision, so sub-second parts of
     * issuedAt are lost on a round trip.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").withZone(ZoneOffset.UTC);

    private NonCommercialLicense() {
    }

    private Instant issuedAt;
    private Connection2 version;
    private boolean expired = false;
    private boolean selfAssigned = false;

    public Instant getIssuedAt() {
        return issuedAt;
    }

    private void setIssuedAt(final Instant issuedAt) {
        this.issuedAt = issuedAt;
    }

    public Connection2 getVersion() {
        return version;
    }

    private void setVersion(final Connection2 version) {
        this.version = version;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(final boolean expired) {
        this.expired = expired;
    }

    public boolean isSelfAssigned() {
        return selfAssigned;
    }

    private void setSelfAssigned(final boolean selfAssigned) {
        this.selfAssigned = selfAssigned;
    }

    /**
     * Package-private factory; a new license always starts with expired set to false.
     */
    static NonCommercialLicense create(final Instant issuedAt, final Connection2 version, final boolean selfAssigned) {
        final NonCommercialLicense result = new NonCommercialLicense();
        result.setIssuedAt(issuedAt);
        result.setVersion(version);
        result.setSelfAssigned(selfAssigned);
        return result;
    }

    @Override
    public Object accept(final LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public String getName() {
        return "NON_COMMERCIAL";
    }

    @Override
    public EnumSet getEditions() {
        return EnumSet.of(Edition.CORE);
    }

    @Override
    public boolean isFree() {
        return true;
    }

    @Override
    public LicenseStatus getStatus() {
        if (isExpired()) {
            return LicenseStatus.invalid("Your non-commercial license has expired");
        }
        return LicenseStatus.valid("Non-Commercial License");
    }

    /**
     * Counts whole calendar days in the system zone between the issue date and today, so a license
     * issued at 23:59 yesterday gives 1. It returns 0 when there is no issue instant.
     */
    public long getDaysSinceIssued() {
        if (null == issuedAt) {
            return 0;
        }

        final LocalDate today = LocalDate.now(ZoneId.systemDefault());
        LocalDate issueDate = issuedAt.atZone(ZoneId.systemDefault()).toLocalDate();

        return today.toEpochDay() - issueDate.toEpochDay();
    }

    /**
     * Adds 30 days to the issue date in the system zone. For a license that is not self-assigned,
     * it logs an error but still returns the date.
     */
    LocalDate getExpirationDate() {
        if (!isSelfAssigned()) {
            Logger.error("Illegal state: called getExpirationDate on a regular self-assigned non-commercial license");
        }
        return issuedAt.atZone(ZoneId.systemDefault()).toLocalDate().plusDays(EXPIRY_DAYS);
    }

    @Override
    public String toString() {
        // A null issue time or version is written as an empty field, for example nc|||false|false.
        return String.format("nc|%s|%s|%s|%s",
                (this.getIssuedAt() != null ? DATE_FORMAT.format(this.getIssuedAt()) : ""),
                (this.getVersion() != null ? this.getVersion().toFullString() : ""),
                Boolean.toString(this.expired),
                Boolean.toString(this.selfAssigned));
    }

    public static NonCommercialLicense parse(final String licenseData) {
        // The last field is always true or false, so split's dropping of trailing empty strings
        // never shortens the full form below five fields. A two-field form goes to parseBasic, and
        // any other count gives null.
        final String[] elems = licenseData.split("\\|");
        if (elems.length == 2) {
            return parseBasic(elems);
        } else if (elems.length == 5) {
            return parseFull(elems);
        }
        return null;
    }

    /**
     * The two-field form sets only the issue time. Version stays null, which applyExpiry treats as
     * expired.
     */
    private static NonCommercialLicense parseBasic(final String[] elems) {
        if (!elems[0].equals("nc")) {
            return null;
        }

        final NonCommercialLicense result = new NonCommercialLicense();
        try {
            result.setIssuedAt(DATE_FORMAT.parse(elems[1], Instant::from));
            return result;
        } catch (DateTimeParseException e) {
            Logger.error(e, "Date Formatting Issue");
            return null;
        }
    }

    private static NonCommercialLicense parseFull(final String[] elems) {
        if (!elems[0].equals("nc")) {
            return null;
        }
        final NonCommercialLicense result = new NonCommercialLicense();
        try {
            result.setIssuedAt(DATE_FORMAT.parse(elems[1], Instant::from));
        } catch (DateTimeParseException e) {
            Logger.error(e, "Date Formatting Issue");
            return null;
        }
        // An empty or unparseable version field leaves version null.
        if (!Strings.isNullOrEmpty(elems[2])) {
            Connection2.parse(elems[2]).ifPresent(result::setVersion);
        }
        // Boolean.parseBoolean treats anything other than a case-insensitive "true" as false.
        result.setExpired(Boolean.parseBoolean(elems[3]));
        result.setSelfAssigned(Boolean.parseBoolean(elems[4]));
        return result;
    }

    /**
     * A raw result of 10 days ahead becomes 11. Issued today gives 30, plus 1 is 31, clamped to
     * 30. An expiration today gives 0, and past dates go negative and are clamped to 0. The
     * expired flag forces 0. A license that is not self-assigned returns 30 after logging.
     */
    public int getDaysRemaining() {
        if (!this.isSelfAssigned()) {
            Logger.error("Illegal state: called getDaysRemaining on a regular self-assigned non-commercial license");
            return EXPIRY_DAYS;
        }

        long timeRemainingInMillis = getExpirationDate().toEpochDay() - LocalDate.now().toEpochDay();
        int timeRemainingInDays = (int) timeRemainingInMillis;
        if (timeRemainingInDays >= 1) {
            timeRemainingInDays += 1;
        }

        timeRemainingInDays = Math.max(0, Math.min(EXPIRY_DAYS, timeRemainingInDays));

        if (this.expired) {
            return 0;
        }

        return timeRemainingInDays;
    }
}
