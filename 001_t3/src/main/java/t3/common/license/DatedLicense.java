package t3.common.license;

import java.time.LocalDate;

/**
 * Defines a license with an expiry date.
 */
public interface DatedLicense extends License {
    LocalDate getExpiryDate();

    boolean isShortTerm();

    /**
     * Indicates whether this license can be renewed.
     */
    boolean isRenewable();

    /**
     * Redeclared so it is listed with the other dated-license queries. It has the same contract as
     * in License.
     */
    @Override
    boolean isNonCommercial();

    /** The highest edition, Enterprise. */
    default boolean isHigherEdition() {
        return isEnterprise();
    }

    /** The middle edition, Pro. */
    default boolean isMiddleEdition() {
        return isPro();
    }
}
