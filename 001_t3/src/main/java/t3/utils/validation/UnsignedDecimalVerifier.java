package t3.utils.validation;

/**
 * This class is used to filter for numeric entry based on whether it matches a positive decimal number or not.
 * i.e. the following are acceptable: 2, 200, 20.0, 0.02, 2e4
 *      the following are unacceptable: -2, 0000, 0200, 02.0, 00.02, 2.00.2
 */
public class UnsignedDecimalVerifier extends PatternVerifier {
	
	/**
	 * Same shape as DecimalVerifier's pattern, except that the plain-number branch takes no
	 * leading sign. An exponent still needs a digit before it.
	 */
	final static String UNSIGNED_DECIMAL_PATTERN = "^(((0|[1-9][0-9]*)?)?([.][0-9]*)?|([-+]?(0|[1-9][0-9]*)?)?([.][0-9]*)?(?<=[0-9])[eE][-+]?[0-9]*)$";

	public UnsignedDecimalVerifier() {
		super(UNSIGNED_DECIMAL_PATTERN);
	}

}
