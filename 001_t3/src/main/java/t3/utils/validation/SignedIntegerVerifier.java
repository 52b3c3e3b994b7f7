package t3.utils.validation;

/**
 * This class is used to filter for numeric entry based on whether it matches a signed integer or not.
 * While preceding zeroes could generally be considered as acceptable, they will be disallowed
 */
public class SignedIntegerVerifier extends PatternVerifier {

	/**
	 * Accepts "", "-", "+" and "0" as partial entries, but rejects "-0" and "007".
	 */
	final static String SIGNED_INTEGER_PATTERN = "^(0|[-+]?([1-9][0-9]*)?)?$";

	public SignedIntegerVerifier() {
		super(SIGNED_INTEGER_PATTERN);
	}

}
