package t3.eldanex.reschema;

import org.eclipse.swt.widgets.Composite;

/**
 * The "Change/merge source" link area of a source panel; the panel registers the click action on
 * the box and on each of its children.
 */
class SourceBox extends Composite {

	final SourcePanel panel;


	/**
	 * The box is created inside parent with the given SWT style; panel is only kept as a
	 * reference.
	 */
	SourceBox( SourcePanel panel, Composite parent, int style ) {
		super( parent, style );
		this.panel = panel;
	}
}
