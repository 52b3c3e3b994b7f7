package t3.common.lic.noncommercial2;

public interface LicensePolicy {

    boolean isEligibleForNonCommercial();

    boolean hasValidGroupCode();

    LicenseGroup getGroup();
}
