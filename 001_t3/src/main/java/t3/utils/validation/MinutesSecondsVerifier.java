package t3.utils.validation;

/**
 * This class is used to filter for numeric entry based on whether it matches a positive integer in the range [0,60) or not.
 */
public class MinutesSecondsVerifier extends PatternVerifier {

	/**
	 * A leading zero is allowed here: "05" passes and "60" does not.
	 */
	final static String MINUTE_SECOND_PATTERN = "^([0-5]?[0-9])?$";

	public MinutesSecondsVerifier() {
		super(MINUTE_SECOND_PATTERN);
	}

}
