/*
 * Wraps a leaf certificate and its accompanying certificates, and exposes license facts stored as
 * custom parameters on the leaf. Each accessor looks up one parameter and parses it on every call,
 * so no value is cached. toSummary gathers a subset of these values into a LicenseInformation,
 * which toString also prints. The token does no signature checking itself; TokenVerifier does that
 * using both fields.
 */
package t3.common.lic.account;

import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Set;

import t3.common.lic2.CertParameter;
import t3.common.lic2.Certificate3T;
import t3.utils.Edition;

public class UsageToken {

    private final Certificate3T certificate;
    private final Set<Certificate3T> certificates;

    public UsageToken(Certificate3T certificate, Set<Certificate3T> certificates) {
        this.certificate = certificate;
        // Immutable copy, so later changes to the caller's set do not reach the token; Guava's
        // copyOf throws NullPointerException on null elements.
        this.certificates = ImmutableSet.copyOf(certificates);
    }

    public Certificate3T getCertificate() {
        return certificate;
    }

    public Set<Certificate3T> getCertificates() {
        return certificates;
    }

    /**
     * Boolean flags read false when the parameter is absent. Boolean.parseBoolean also maps any
     * text other than a case-insensitive "true" to false, so "yes" yields false; the other flag
     * getters behave the same way.
     */
    public boolean hasLicense() {
        return certificate.getCustomParameterAsOptional(CertParameter.HAS_LICENSE)
            .map(Boolean::parseBoolean)
            .orElse(false);
    }

    public boolean isUsageGranted() {
        return certificate.getCustomParameterAsOptional(CertParameter.USAGE_GRANTED)
            .map(Boolean::parseBoolean)
            .orElse(false);
    }

    public String getUsageDeniedReason() {
        return certificate.getCustomParameterAsOptional(CertParameter.USAGE_DENIED_REASON)
            .orElse(null);
    }

    public String getLicenseId() {
        return certificate.getCustomParameterAsOptional(CertParameter.LICENSE_ID)
            .orElse(null);
    }

    /**
     * An absent parameter gives null, but a value that names no Edition constant makes
     * Edition.valueOf throw IllegalArgumentException instead of returning null.
     */
    public Edition getEdition() {
        return certificate.getCustomParameterAsOptional(CertParameter.EDITION)
            .map(Edition::valueOf)
            .orElse(null);
    }

    public boolean isNonCommercial() {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_NON_COMMERCIAL)
            .map(Boolean::parseBoolean)
            .orElse(false);
    }

    public boolean isEducational() {
      return certificate.getCustomParameterAsOptional(CertParameter.IS_EDUCATIONAL)
              .map(Boolean::parseBoolean)
              .orElse(false);
    }

    public boolean isProjectLicense() {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_PROJECT_LICENSE)
            .map(Boolean::parseBoolean)
            .orElse(false);
    }

    public boolean isProofOfConcept() {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_PROOF_OF_CONCEPT)
            .map(Boolean::parseBoolean)
            .orElse(false);
    }

    /**
     * Expects ISO-8601 instant text as accepted by Instant.parse. An absent parameter gives null
     * and malformed text throws DateTimeParseException; the two Instant getters below follow the
     * same rule.
     */
    public Instant getTokenExpires() {
        return certificate.getCustomParameterAsOptional(CertParameter.TOKEN_EXPIRES)
            .map(Instant::parse)
            .orElse(null);
    }

    public Instant getRefreshAfter() {
        return certificate.getCustomParameterAsOptional(CertParameter.REFRESH_AFTER)
            .map(Instant::parse)
            .orElse(null);
    }

    public Instant getWarnUserAfter() {
        return certificate.getCustomParameterAsOptional(CertParameter.WARN_USER_AFTER)
            .map(Instant::parse)
            .orElse(null);
    }

    /**
     * A date only, with no time or zone, parsed by LocalDate.parse in yyyy-MM-dd form; an absent
     * parameter gives null.
     */
    public LocalDate getLicenseExpires() {
        return certificate.getCustomParameterAsOptional(CertParameter.LICENSE_EXPIRES)
            .map(LocalDate::parse)
            .orElse(null);
    }

    @Override
    public String toString() {
        return toSummary().toString();
    }

    /**
     * Leaves out hasLicense, isUsageGranted, the denied reason, the refresh and warning times and
     * the license expiry date; only the token expiry is reported, as expiresAt.
     */
    public LicenseInformation toSummary() {
        return new LicenseInformation()
            .setLicenseId(getLicenseId())
            .setEdition(getEdition())
            .setExpiresAt(getTokenExpires())
            .setProofOfConcept(isProofOfConcept())
            .setProject(isProjectLicense())
            .setNonCommercial(isNonCommercial())
            .setEducational(isEducational());
    }
}
