package t3.utils.m.console;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationAccess;

/**
 * Annotation access of the separator painter: annotations are typed by their own type.
 */
class AnnotationAccess implements IAnnotationAccess {
	final ConsoleModel console;

	AnnotationAccess(ConsoleModel console) {
		this.console = console;
	}

	@Override
	public Object getType(Annotation annotation) {
		return annotation.getType();
	}

	@Override
	public boolean isMultiLine(Annotation annotation) {
		// Every annotation may span several lines, whatever its type.
		return true;
	}

	@Override
	public boolean isTemporary(Annotation annotation) {
		// Non-persistent annotations, as ErrorAnnotation is, count as temporary.
		return !annotation.isPersistent();
	}
}
