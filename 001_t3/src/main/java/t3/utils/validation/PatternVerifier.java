package t3.utils.validation;

import java.util.regex.Pattern;

/**
 * This class is used to filter for entry based on a provided regular expression.
 * If the input matches the regex, the event is enabled. Otherwise it is disabled.
 */
public abstract class PatternVerifier extends TextVerifier {

	private Pattern pattern;

	public PatternVerifier(String regex) {
		// Compiled once per instance; an invalid regex throws PatternSyntaxException here, when
		// the verifier is built.
		pattern = Pattern.compile(regex);
	}

	@Override
	public boolean isValid(String text) {
		// matches() tests the whole string, not a substring, so empty text passes only if the
		// pattern accepts it.
		return pattern.matcher(text).matches();
	}

}
