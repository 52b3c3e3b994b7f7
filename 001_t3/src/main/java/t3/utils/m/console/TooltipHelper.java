/*
 * Answers the rulers' annotation questions straight from each annotation: its type, its
 * persistence and its text. Layer and painting are handed to annotations that implement
 * IAnnotationPresentation. Types form no hierarchy, so each type is its own only supertype.
 */
package t3.utils.m.console;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationAccessExtension;
import org.eclipse.jface.text.source.IAnnotationPresentation;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

/**
 * Annotation access of the editor rulers: the annotation's own type, its text as label, and
 * painting by annotations that present themselves.
 */
class TooltipHelper implements IAnnotationAccess, IAnnotationAccessExtension {

	@Override
	public Object getType(Annotation annotation) {
		return annotation.getType();
	}

	@Override
	public boolean isMultiLine(Annotation annotation) {
		// Every annotation is treated as possibly spanning several lines.
		return true;
	}

	@Override
	public boolean isTemporary(Annotation annotation) {
		// Temporary is simply the inverse of persistent.
		return !annotation.isPersistent();
	}

	@Override
	public String getTypeLabel(Annotation annotation) {
		return annotation.getText();
	}

	@Override
	public int getLayer(Annotation annotation) {
		if (annotation instanceof IAnnotationPresentation) {
			return ((IAnnotationPresentation) annotation).getLayer();
		}
		// Annotations without a presentation are all drawn on the default layer.
		return IAnnotationAccessExtension.DEFAULT_LAYER;
	}

	@Override
	public void paint(Annotation annotation, GC gc, Canvas canvas, Rectangle bounds) {
		// Other annotations are not painted at all; isPaintable reports false for them.
		if (annotation instanceof IAnnotationPresentation) {
			((IAnnotationPresentation) annotation).paint(gc, canvas, bounds);
		}
	}

	@Override
	public boolean isPaintable(Annotation annotation) {
		return annotation instanceof IAnnotationPresentation;
	}

	@Override
	public boolean isSubtype(Object annotationType, Object potentialSupertype) {
		// A null type is a subtype of nothing. Otherwise only an equal type matches, so "x" is a
		// subtype of "x" but of no other type.
		return annotationType != null && annotationType.equals(potentialSupertype);
	}

	@Override
	public Object[] getSupertypes(Object annotationType) {
		return new Object[] { annotationType };
	}
}
