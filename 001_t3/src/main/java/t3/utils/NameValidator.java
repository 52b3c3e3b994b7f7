package t3.utils;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Checks a stored JavaScript function name: it must be a JavaScript identifier.
 */
public class NameValidator implements IInputValidator {

    /** null when the name is valid, else the reason it is not. */
    @Override
    public String isValid(String name) {
        if (name == null || name.isEmpty()) {
            return "The name must not be empty.";
        }
        // Stricter than Java at the start: a non-ASCII first character must be a letter, so e.g.
        // '€' is refused.
        if (!Character.isJavaIdentifierStart(name.charAt(0)) || name.charAt(0) > 0x7f && !Character.isLetter(name.charAt(0))) {
            return "The name must start with a letter, '_' or '$'.";
        }
        for (int i = 1; i < name.length(); i++) {
            // Ignorable characters, such as most control characters, count as Java identifier
            // parts but are refused here.
            if (!Character.isJavaIdentifierPart(name.charAt(i)) || Character.isIdentifierIgnorable(name.charAt(i))) {
                return "The name may contain only letters, digits, '_' and '$'.";
            }
        }
        return null;
    }
}
