/*
 * Holds the fields of a standalone license and derives its status from them and from the
 * LicenseVersionInfo it was built with. getStatus applies either the expiry check or the version
 * check, depending on the expiring flag, then requires at least one edition, and isExpired takes
 * its answer from that status.
 */
package t3.common.lic.standalone;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.EnumSet;

import t3.common.license.DatedLicense;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVersionInfo;
import t3.common.license.LicenseVisitor;
import t3.utils.Edition;
import t3.utils.TextUtils;

/**
 * A standalone license read from a license key. An expiring license stops working at its
 * expiration date; any other license works in every version released up to that date.
 */
public class LicenseData implements DatedLicense {

    private final String licenseId;
    private final String customerName;
    private final String companyName;
    private final EnumSet<Edition> editions;
    private final int licensedUsers;
    private final boolean volumeLicense;
    private final boolean expiring;
    private final LocalDate expirationDate;
    private final LicenseVersionInfo versionInfo;

    public LicenseData(String licenseId, String customerName, String companyName, EnumSet<Edition> editions,
                       int licensedUsers, boolean volumeLicense, boolean expiring, LocalDate expirationDate,
                       LicenseVersionInfo versionInfo) {
        this.licenseId = licenseId;
        this.customerName = customerName;
        this.companyName = companyName;
        this.editions = editions;
        this.licensedUsers = licensedUsers;
        this.volumeLicense = volumeLicense;
        this.expiring = expiring;
        this.expirationDate = expirationDate;
        this.versionInfo = versionInfo;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public int getLicensedUsers() {
        return licensedUsers;
    }

    public boolean isVolumeLicense() {
        return volumeLicense;
    }

    public boolean isExpiring() {
        return expiring;
    }

    public LocalDate getExpirationDate() {
        return expirationDate;
    }

    /**
     * Same date as getExpirationDate, under the name DatedLicense asks for.
     */
    @Override
    public LocalDate getExpiryDate() {
        return expirationDate;
    }

    public boolean isExpired() {
        return getStatus().isExpired();
    }

    @Override
    public boolean isShortTerm() {
        return false;
    }

    @Override
    public boolean isRenewable() {
        return true;
    }

    @Override
    public boolean isNonCommercial() {
        return false;
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public String getName() {
        return "STANDALONE";
    }

    @Override
    public EnumSet<Edition> getEditions() {
        // Returns a copy, so a caller changing the set does not change this license.
        return EnumSet.copyOf(editions);
    }

    /**
     * Expired once today is past the expiration date of an expiring license; not valid for a
     * version released after the update period of any other license.
     */
    @Override
    public LicenseStatus getStatus() {
        if (expiring) {
            // For an expiring license the date compared with is the version info's expiresAt
            // instant, taken as a date in the system time zone.
            LocalDate today = versionInfo.getExpiresAt().atZone(ZoneId.systemDefault()).toLocalDate();
            // isBefore is strict: on the expiration date itself the license is still valid, and
            // one day later it has expired.
            if (expirationDate.isBefore(today)) {
                return LicenseStatus.expired("License expired on " + TextUtils.formatDate(java.sql.Date.valueOf(expirationDate)));
            }
        } else if (versionInfo.getIssuedAt() != null) {
            // A non-expiring license is checked only when the version info has an issue instant,
            // and with none this step is skipped. A version released on the expiration date is
            // still covered; one released a day later is not.
            LocalDate released = versionInfo.getIssuedAt().atZone(ZoneId.systemDefault()).toLocalDate();
            if (released.isAfter(expirationDate)) {
                return LicenseStatus.invalid("License not valid for this version");
            }
        }
        // Reached only when the date checks passed; an empty edition set gives noEdition rather
        // than valid.
        if (editions.isEmpty()) {
            return LicenseStatus.noEdition();
        }
        return LicenseStatus.valid("License " + licenseId);
    }
}
