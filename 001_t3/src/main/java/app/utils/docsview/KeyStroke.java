/*
 * Pairs a key code with modifier bits and matches incoming key events against them, ignoring
 * non-modifier bits in the event's state mask.
 */
package app.utils.docsview;

public class KeyStroke {

	private final int stateMask;
	private final int keyCode;
	
	public static KeyStroke of(int stateMask, int keyCode) {
		return new KeyStroke(stateMask, keyCode);
	}

	public static KeyStroke ofKeyCode(int keyCode) {
		return new KeyStroke(0, keyCode);
	}
	
	private KeyStroke(int stateMask, int keyCode) {
		// Any bit outside MODIFIER_MASK throws, e.g. when a key code is passed as stateMask by
		// mistake.
		if ((stateMask & KeyBindingMap.MODIFIER_MASK) != stateMask) {
			throw new IllegalArgumentException("Invalid stateMask. Only modifiers are allowed as a stateMask. Have you mixed up your arguments perhaps?");
		}
		this.stateMask = stateMask;
		this.keyCode = keyCode;
	}

	final boolean matches(int keyCode, int stateMask) {
		return this.keyCode == keyCode && modifiersMatch(this.stateMask, stateMask);
	}

	private static boolean modifiersMatch(int mod1, int mod2) {
		return (mod1 & KeyBindingMap.MODIFIER_MASK) == (mod2 & KeyBindingMap.MODIFIER_MASK);
	}

}
