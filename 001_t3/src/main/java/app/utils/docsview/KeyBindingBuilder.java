/*
 * Collects a key stroke and an optional condition for a KeyBindingMap. Nothing is registered until
 * then or perform appends the binding.
 */
package app.utils.docsview;

import java.util.function.Predicate;

public class KeyBindingBuilder<T> {

	private final KeyStroke keyStroke;
	private Predicate condition;

	final KeyBindingMap registry;

	KeyBindingBuilder(KeyBindingMap registry, KeyStroke keyStroke) {
		this.registry = registry;
		// The default condition accepts any source, including null.
		this.condition = o -> true;
		this.keyStroke = keyStroke;
	}

	public KeyBindingBuilder<T> when(Predicate<? super T> condition) {
		this.condition = condition;
		return this;
	}

	public void then(Runnable action) {
		registry.bindings.add(new KeyBinding(registry, keyStroke, condition, action));
	}

	public void perform(Runnable action) {
		then(action);
	}
	
}
