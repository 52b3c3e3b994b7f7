/*
 * Signals that the server refused a request version and carries the version it does accept; 0
 * means the path is unknown.
 */
package t3.utils.online.client;

class UnsupportedVersionException extends Exception {
    private final int supportedVersion;

    public UnsupportedVersionException(final int supportedVersion) {
        this.supportedVersion = supportedVersion;
    }

    public int getSupportedVersion() {
        return supportedVersion;
    }
}
