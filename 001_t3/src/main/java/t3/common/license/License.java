package t3.common.license;

import java.util.EnumSet;

import t3.utils.Edition;
import t3.utils.Feature;

/**
 * A license of any kind: account, standalone key, trial, non-commercial or none at all.
 */
public interface License {

    /**
     * Stands for "no license". Compared by identity in several places.
     */
    License NONE = new DefaultLicense();

    Object accept(LicenseVisitor visitor);

    String getName();

    /**
     * The editions this license covers.
     */
    EnumSet<Edition> getEditions();

    LicenseStatus getStatus();

    /** Whether the license status is valid (the only active status). */
    default boolean isValid() {
        // Valid is the only active status, so this matches isLicensed and isActivated.
        return getStatus().isValid();
    }

    default boolean isLicensed() {
        return getStatus().isActive();
    }

    default boolean isActivated() {
        return getStatus().isActive();
    }

    default boolean isExpired() {
        return getStatus().isExpired();
    }

    /** An active license of an edition above CORE. */
    default boolean isPremium() {
        // An inactive license is never premium, whatever editions it covers.
        return getStatus().isActive() && getEdition() != Edition.CORE;
    }

    /** The highest edition, Enterprise. */
    default boolean isUltimate() {
        return isEnterprise();
    }

    /** The edition this license is for, as in {@link #getEdition()}. */
    default Edition getProduct() {
        return getEdition();
    }

    default boolean isNone() {
        return false;
    }

    default boolean isTrial() {
        return false;
    }

    default boolean isFree() {
        return false;
    }

    default boolean isNonCommercial() {
        return false;
    }

    default boolean isCommercial() {
        // A trial does not override isFree or isNonCommercial, so it counts as commercial.
        return !isNone() && !isFree() && !isNonCommercial();
    }

    default boolean isProofOfConcept() {
        return false;
    }

    /**
     * The most valuable edition this license covers; CORE when it covers none.
     */
    default Edition getEdition() {
        // Example: NONE covers no edition and so gives CORE, the same value its missing edition
        // reads as.
        return (Edition) Edition.getMostValuableOf(getEditions()).orElse(Edition.CORE);
    }

    default boolean isEnterprise() {
        return getEditions().contains(Edition.ENTERPRISE);
    }

    default boolean isPro() {
        return getEditions().contains(Edition.PRO);
    }

    default boolean isCore() {
        return getEditions().contains(Edition.CORE);
    }

    default boolean hasProAddOn() {
        return false;
    }

    default boolean hasTeamAddOn() {
        return false;
    }

    default boolean hasDevAddOn() {
        return false;
    }

    /** Whether this license enables the feature; an inactive license gives the CORE features only. */
    default boolean allowsFeature(Feature feature) {
        // Example: an expired trial covers every edition, but it is not active, so it gets the
        // CORE features only.
        return (getStatus().isActive() ? getEdition() : Edition.CORE).hasFeature(feature);
    }

    default boolean allowsExternalAuth() {
        return allowsFeature(Feature.KERBEROS_AND_LDAP_AUTH);
    }

    default boolean isExternalAuth() {
        return allowsExternalAuth();
    }

    /** Whether the number of saved connections is limited. */
    default boolean isConnectionLimiterEnabled() {
        // The limit applies unless the effective edition, or CORE for an inactive license, has the
        // unrestricted feature.
        return !allowsFeature(Feature.MANAGE_UNRESTRICTED_NUMBER_OF_CONNECTIONS);
    }

    /** Whether the commercial SQL databases (Oracle, Sybase, DB2) may be used. */
    default boolean isSqlEnabled() {
        return allowsFeature(Feature.ORACLE_DB);
    }
}
