/*
 * An SWT Composite that also keeps the SourcePanel it belongs to.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.widgets.Composite;

public class OwnedComposite extends Composite
{
	final SourcePanel owner;
	public OwnedComposite(SourcePanel owner, Composite parent, int style) {
		super(parent, style);
		this.owner = owner;
	}
}
