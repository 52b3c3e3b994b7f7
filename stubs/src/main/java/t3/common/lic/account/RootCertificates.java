// Stand-in for the maker's built-in root certificates, which this repository does not hold and
// which can't be made without the maker's keys. There is no trusted root: asking for one fails,
// so every usage token is refused.
package t3.common.lic.account;

import java.security.cert.X509Certificate;

public final class RootCertificates {

    private RootCertificates() {
    }

    public static X509Certificate getPrimaryRoot() throws TokenException {
        throw new TokenException("No trusted root certificate is available");
    }

    public static X509Certificate getSecondaryRoot() throws TokenException {
        throw new TokenException("No trusted root certificate is available");
    }
}
