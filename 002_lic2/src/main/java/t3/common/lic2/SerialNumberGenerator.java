package t3.common.lic2;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Random positive certificate serial numbers of up to 128 bits, well within the 20 octets
 * RFC 5280 allows.
 */
class SerialNumberGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    static BigInteger generateNewSerialNumber() {
        // Uniform over 0 to 2^128−1 and never negative; with a sign byte it needs at most 17
        // octets.
        return new BigInteger(128, RANDOM);
    }
}
