package t3.utils.validation;

/**
 * This class is used to filter for numeric entry based on whether it matches a decimal number or not.
 * A leading sign is allowed, leading zeroes in the integer part are not, and an exponent
 * ([eE] with an optional sign) may follow once at least one digit has been entered.
 */
public class DecimalVerifier extends PatternVerifier {
	
	/**
	 * Every prefix of a valid number must match so that typing is never blocked partway: "", "-",
	 * "." and "-." all pass. The lookbehind requires a digit just before the exponent, so "1e"
	 * passes but ".e" does not.
	 */
	final static String DECIMAL_PATTERN = "^(([-+]?(0|[1-9][0-9]*)?)?([.][0-9]*)?" + // Full numbers (leading signs ok, no leading zeroes in integer component), may include a decimal point, and may include digits after the decimal point
			"|([-+]?(0|[1-9][0-9]*)?)?([.][0-9]*)?(?<=[0-9])[eE][-+]?[0-9]*)$"; // Scientific notation, same leading conditions as for full numbers, exponent digits are optional

	public DecimalVerifier() {
		super(DECIMAL_PATTERN);
	}

}
