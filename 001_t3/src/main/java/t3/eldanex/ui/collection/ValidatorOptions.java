package t3.eldanex.ui.collection;

/**
 * Combo choices for the validator dialog; the array order fixes the default indices used there.
 */
public class ValidatorOptions {

	public static final String[] VALIDATION_LEVELS = { "off", "strict", "moderate" };
	public static final String[] VALIDATION_ACTIONS = { "error", "warn" };

	/** Don't instantiate me */
	private ValidatorOptions() {
	}

}

// end of file
