package t3.utils.validation;

/**
 * This class is used to filter for numeric entry based on whether it matches an unsigned integer or not.
 * i.e. - no signs, no leading zeroes
 */
public class DigitOnlyVerifier extends PatternVerifier {
	
	/**
	 * Empty text and "0" pass, but "00" and "01" do not, so a lone zero cannot be extended.
	 */
	final static String UNSIGNED_INTEGER_PATTERN = "^(0|[1-9][0-9]*)?$";

	public DigitOnlyVerifier() {
		super(UNSIGNED_INTEGER_PATTERN);
	}

}
