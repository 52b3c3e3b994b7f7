/*
 * Bundles a version number with two instants, built either from explicit values or from the
 * running application's metadata and the current time.
 */
package t3.common.license;

import java.io.IOException;
import java.time.Instant;

import t3.common.license.LicenseToken.AppMetadata;
import t3.utils.AppLicense;
import t3.utils.clock.TimeSource;
import t3.utils.connman.version.Connection2;

/**
 * Holds version metadata relevant to licensing.
 */
public class LicenseVersionInfo {
    private final Connection2 version;
    private final Instant issuedAt;
    private final Instant expiresAt;

    public LicenseVersionInfo(int major, int minor, int patch, Instant issuedAt, Instant expiresAt) {
        this(Connection2.of(major, minor, patch), issuedAt, expiresAt);
    }

    public LicenseVersionInfo(Connection2 version, Instant issuedAt, Instant expiresAt) {
        this.version = version;
        this.issuedAt = issuedAt;
        this.expiresAt = expiresAt;
    }

    /**
     * issuedAt is filled with the application's release date and expiresAt with the current
     * instant, so for this instance expiresAt marks the moment of construction.
     */
    public static LicenseVersionInfo fromCurrentSystem() {
        final AppMetadata metadata = AppLicense.getAppMetadata();

        // Fall back to the system clock if the time source fails
        Instant now = null;
        // An IOException from the time source leaves now null, so both a failure and a null result
        // fall through to the system clock.
        try {
            now = TimeSource.getInstant(1000);
        } catch (IOException ioerr) {

        }
        if (null == now) {
            now = Instant.now();
        }

        return new LicenseVersionInfo(
                metadata.getMajorVersion(),
                metadata.getMinorVersion(),
                metadata.getPatchVersion(),
                metadata.getReleaseDate(),
                now
        );
    }

    public Connection2 getVersion() {
        return version;
    }

    public Instant getIssuedAt() {
        return issuedAt;
    }

    public Instant getExpiresAt() {
        return expiresAt;
    }
}
