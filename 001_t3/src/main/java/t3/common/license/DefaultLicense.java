package t3.common.license;

import java.util.EnumSet;

import t3.utils.Edition;

/**
 * No license. A tampered one marks that stored license data was found but could not be read,
 * so no fresh trial may be granted on its account.
 */
public class DefaultLicense implements License {

    private final boolean tampered;

    public DefaultLicense() {
        this(false);
    }

    public DefaultLicense(boolean tampered) {
        this.tampered = tampered;
    }

    public boolean isTampered() {
        return tampered;
    }

    @Override
    public boolean isNone() {
        // Tampered or not, this is no license; only isTampered tells the two apart.
        return true;
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public String getName() {
        return "NONE";
    }

    @Override
    public EnumSet<Edition> getEditions() {
        // Covers no edition, so getEdition gives CORE.
        return EnumSet.noneOf(Edition.class);
    }

    @Override
    public LicenseStatus getStatus() {
        return LicenseStatus.none();
    }

    @Override
    public String toString() {
        return tampered ? "No license (tampered)" : "No license";
    }
}
