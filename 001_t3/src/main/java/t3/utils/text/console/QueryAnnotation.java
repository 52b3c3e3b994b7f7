/*
 * Marks a query range in the editor text and draws itself in the ruler: as an
 * IAnnotationPresentation it paints the Wand icon from IconRegistry centred at the top of the
 * given bounds, on the default layer. TYPE groups these annotations in the annotation model, and
 * the Position it holds gives the range of text it belongs to.
 */
package t3.utils.text.console;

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
 * Marks a query of the editor text that runs with Query Assist; shown with the Query Assist icon
 * in the ruler.
 */
public class QueryAnnotation extends Annotation implements IAnnotationPresentation {
	public static final String TYPE = "editor_query_annotation";

	private final Position position;

	public QueryAnnotation(String text, Position position) {
		// The false flag marks the annotation as not persistent.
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
		ImageUtilities.drawImage(IconRegistry.getIcon(IconKey.Wand), gc, canvas, bounds, SWT.CENTER, SWT.TOP);
	}
}
