package t3.common.lic.account;

import java.security.GeneralSecurityException;

/**
 * Thrown when a usage token fails verification.
 */
public class TokenException extends GeneralSecurityException {

    public TokenException(String message) {
        super(message);
    }

    /**
     * Wraps a lower-level failure as a verification failure.
     */
    public TokenException(Throwable cause) {
        super(cause);
    }
}
