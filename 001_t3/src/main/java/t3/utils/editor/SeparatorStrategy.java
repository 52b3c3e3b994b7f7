/*
 * Paints a separator annotation: a line across the whole client width of the text widget, at the
 * top pixel row of the line that holds the offset. When no graphics context is given, it asks the
 * widget to repaint that one-pixel strip instead.
 */
package t3.utils.editor;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;

/**
 * Draws a separator annotation as a horizontal line across the editor, above the line that holds
 * the annotation's offset.
 */
public class SeparatorStrategy implements AnnotationPainter.IDrawingStrategy {

	public static final RGB LINE_COLOR = new RGB(0xd0, 0xd0, 0xd0);

	@Override
	public void draw(Annotation annotation, GC gc, StyledText textWidget, int offset, int length, Color color) {
		// An offset equal to the character count is accepted, since the end of the text is a valid
		// position for getLineAtOffset; anything beyond it is ignored.
		if (offset < 0 || offset > textWidget.getCharCount()) {
			return;
		}

		int line = textWidget.getLineAtOffset(offset);
		int y = textWidget.getLinePixel(line);

		if (gc != null) {
			Color old = gc.getForeground();

			gc.setForeground(color);
			gc.drawLine(0, y, textWidget.getClientArea().width, y);
			// Restores the earlier colour so later drawing with the same GC keeps its foreground.
			gc.setForeground(old);
		} else {
			// A null GC is the painter's request to clear; passing false leaves child controls out
			// of the redraw.
			textWidget.redraw(0, y, textWidget.getClientArea().width, 1, false);
		}
	}
}
