/*
 * Builds the JFace tokens the script scanners return. Each token method looks up a colour by theme
 * key and wraps it with no background and a style in a new Token, so every call yields a fresh
 * instance.
 */
package t3.utils.m.console;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;

/**
 * Tokens of the script scanners, coloured from the theme with a system colour as fall-back.
 */
final class TokenFactory {

	private TokenFactory() {
	}

	static Token createToken(Color foreground, Color background, int style) {
		return new Token(new TextAttribute(foreground, background, style));
	}

	/**
	 * The system colour of the default display is only the second argument to Theme.getColor; the
	 * theme decides which colour comes back.
	 */
	private static Color color(String name, int systemColor) {
		return Theme.getColor(name, Display.getDefault().getSystemColor(systemColor));
	}

	static Token defaultToken() {
		return createToken(color("editor.identifier", SWT.COLOR_BLACK), null, SWT.NORMAL);
	}

	static Token commentToken() {
		return createToken(color("editor.comment", SWT.COLOR_DARK_GREEN), null, SWT.NORMAL);
	}

	static Token stringToken() {
		return createToken(color("editor.string", SWT.COLOR_DARK_YELLOW), null, SWT.NORMAL);
	}

	/**
	 * Separators are the only bold tokens here; every other method passes SWT.NORMAL.
	 */
	static Token separatorToken() {
		return createToken(color("editor.editor-keyword", SWT.COLOR_DARK_RED), null, SWT.BOLD);
	}

	static Token numberToken() {
		return createToken(color("editor.number", SWT.COLOR_DARK_BLUE), null, SWT.NORMAL);
	}

	/**
	 * Keywords share the dark-blue system fall-back with numbers but read a different theme key.
	 */
	static Token keywordToken() {
		return createToken(color("editor.js-keyword", SWT.COLOR_DARK_BLUE), null, SWT.NORMAL);
	}
}
