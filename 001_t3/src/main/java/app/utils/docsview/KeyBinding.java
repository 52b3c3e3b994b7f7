package app.utils.docsview;

import java.util.function.Predicate;

import org.apache.commons.lang3.Validate;

/**
 * KeyBinding is a key dispatch command. Use KeyBindingBuilder to construct objects of this class.
 */
class KeyBinding {

	final KeyStroke keyStroke;
	private final Predicate condition;
	final Runnable action;
	final KeyBindingMap registry;

	/**
	 * Condition and action must be non-null; Validate.notNull throws NullPointerException
	 * otherwise.
	 */
	KeyBinding(KeyBindingMap registry, KeyStroke keyStroke, Predicate condition, Runnable action) {
		this.registry = registry;
		Validate.notNull(condition);
		Validate.notNull(action);

		this.keyStroke = keyStroke;
		this.condition = condition;
		this.action = action;
	}

	final boolean accepts(Object other) {
		return this.condition.test(other);
	}
}
