/*
 * An editor error annotation that carries its own position and paints the small error icon in the
 * ruler.
 */
package t3.utils.m.console;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationPresentation;
import org.eclipse.jface.text.source.ImageUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

/**
 * An error of the editor text at its position; shown underlined in the text and with an icon in
 * the ruler.
 */
public class ErrorAnnotation extends Annotation implements IAnnotationPresentation {
	public static final String TYPE = "editor_error_annotation";

	private final Position position;

	public ErrorAnnotation(String text, Position position) {
		// Created as not persistent, so AnnotationAccess reports it as temporary.
		super(TYPE, false, text);
		this.position = position;
	}

	public Position getPosition() {
		return position;
	}

	@Override
	public int getLayer() {
		return IAnnotationPresentation.DEFAULT_LAYER;
	}

	@Override
	public void paint(GC gc, Canvas canvas, Rectangle bounds) {
		// The icon is centred horizontally and aligned to the top of the ruler area it is given.
		ImageUtilities.drawImage(IconRegistry.getIcon(IconKey.ErrorSmall), gc, canvas, bounds, SWT.CENTER, SWT.TOP);
	}
}
