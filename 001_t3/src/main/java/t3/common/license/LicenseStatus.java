/*
 * Represents a license state as a private kind plus a display title, built only through the static
 * factories. Only the VALID kind counts as active; the other kinds each have their own predicate,
 * and toString joins kind and title for logs.
 */
package t3.common.license;

/**
 * The state of a license: only a valid license is active.
 */
public final class LicenseStatus {

    /**
     * NONE, TOKEN_EXPIRED, MACHINE_LIMIT_REACHED, NO_EDITION and USAGE_NOT_GRANTED get fixed
     * titles from their factories; VALID, INVALID and EXPIRED take the caller's title.
     */
    private enum Kind {
        NONE,
        VALID,
        INVALID,
        EXPIRED,
        TOKEN_EXPIRED,
        MACHINE_LIMIT_REACHED,
        NO_EDITION,
        USAGE_NOT_GRANTED
    }

    private final Kind kind;
    private final String title;

    private LicenseStatus(Kind kind, String title) {
        this.kind = kind;
        this.title = title;
    }

    public static LicenseStatus none() {
        return new LicenseStatus(Kind.NONE, "No license");
    }

    public static LicenseStatus valid(String title) {
        return new LicenseStatus(Kind.VALID, title);
    }

    public static LicenseStatus invalid(String title) {
        return new LicenseStatus(Kind.INVALID, title);
    }

    public static LicenseStatus expired(String title) {
        return new LicenseStatus(Kind.EXPIRED, title);
    }

    public static LicenseStatus tokenExpired() {
        return new LicenseStatus(Kind.TOKEN_EXPIRED, "License could not be verified for too long");
    }

    public static LicenseStatus machineLimitReached() {
        return new LicenseStatus(Kind.MACHINE_LIMIT_REACHED, "License is used on too many computers");
    }

    public static LicenseStatus noEdition() {
        return new LicenseStatus(Kind.NO_EDITION, "No seat assigned");
    }

    public static LicenseStatus usageNotGranted() {
        return new LicenseStatus(Kind.USAGE_NOT_GRANTED, "License usage not granted");
    }

    /**
     * Every kind but VALID, including EXPIRED, yields false here.
     */
    public boolean isActive() {
        return kind == Kind.VALID;
    }

    public boolean isValid() {
        return isActive();
    }

    public boolean isExpired() {
        return kind == Kind.EXPIRED;
    }

    public boolean isOfflineTooLong() {
        return kind == Kind.TOKEN_EXPIRED;
    }

    public boolean hasTooManyMachines() {
        return kind == Kind.MACHINE_LIMIT_REACHED;
    }

    public boolean hasNoSeat() {
        return kind == Kind.NO_EDITION;
    }

    public boolean isUsageOverLimit() {
        return kind == Kind.USAGE_NOT_GRANTED;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Gives for example "EXPIRED: Trial ended" for expired("Trial ended"); with no equals
     * override, statuses should be compared through the predicates, not equals.
     */
    @Override
    public String toString() {
        return kind + ": " + title;
    }
}
