/*
 * Holds key bindings in registration order and runs the action of the first binding whose key
 * stroke and condition both match. The bind, bindKey, onKey and similar methods are aliases that
 * build a KeyStroke and return a KeyBindingBuilder. A binding exists only after that builder's
 * then or perform is called.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;

/**
 * Key bindings; T is the type of the context object the bindings' conditions test.
 */
public class KeyBindingMap<T> {

	/**
	 * Bits that count as modifiers; KeyStroke rejects any other bits in a state mask and ignores
	 * them when matching.
	 */
	static final int MODIFIER_MASK = SWT.MOD1 | SWT.MOD2 | SWT.MOD3 | SWT.MOD4 | SWT.CONTROL | SWT.ALT | SWT.SHIFT;

	final List<KeyBinding> bindings = new ArrayList<>();

	public KeyBindingBuilder<T> bind(KeyStroke stroke) {
		return new KeyBindingBuilder<T>(this, stroke);
	}

	public KeyBindingBuilder<T> bind(int stateMask, int keyCode) {
		return bindKey(stateMask, keyCode);
	}

	public KeyBindingBuilder<T> bindKeyWithModifier(int stateMask, int keyCode) {
		return bindKey(stateMask, keyCode);
	}

	public KeyBindingBuilder<T> bindKey(int keyCode) {
		return bindKeyCode(keyCode);
	}

	public KeyBindingBuilder<T> bindPlain(int keyCode) {
		return bindKeyCode(keyCode);
	}

	public KeyBindingBuilder<T> bindKey(int stateMask, int keyCode) {
		KeyStroke stroke = KeyStroke.of(stateMask, keyCode);
		return bind(stroke);
	}
	
	public KeyBindingBuilder<T> bindKeyCode(int keyCode) {
		return bind(KeyStroke.ofKeyCode(keyCode));
	}

	public boolean dispatch(int keyCode, int stateMask, Object source) {
		// Bindings are checked in insertion order, so an earlier binding for the same stroke wins;
		// the condition is tested before the stroke.
		KeyBinding binding = bindings.stream().filter(candidate -> candidate.accepts(source) && candidate.keyStroke.matches(keyCode, stateMask)).findFirst().orElse(null);
		if (binding != null) {
			binding.action.run();
			return true;
		}
		return false;
	}

	public boolean dispatchKey(int keyCode, int stateMask) {
		// Passes a null source, so conditions reached this way must accept null.
		return dispatch(keyCode, stateMask, null);
	}
	public boolean handle(int keyCode, int stateMask) {
		return dispatchKey(keyCode, stateMask);
	}

	public KeyBindingBuilder<T> onKey(int keyCode) {
		return bindKey(keyCode);
	}

	public KeyBindingBuilder<T> onKeys(int stateMask, int keyCode) {
		return bindKey(stateMask, keyCode);
	}

	public KeyBindingBuilder<T> bindKeyCombo(int stateMask, int keyCode) {
		return bindKey(stateMask, keyCode);
	}
}
