package t3.utils.export.tab;

import org.eclipse.swt.widgets.Composite;

/**
 * A Composite that keeps a reference to its ExportTab.
 */
public class ExportTabComposite extends Composite {

	final ExportTab owner;

	public ExportTabComposite(ExportTab owner, Composite parent, int style) {
		super(parent, style);
		// Keeps the tab reachable from the composite.
		this.owner = owner;
	}
}
