/*
 * Starts the mask-change command on a double click only when exactly one item is selected, that
 * item is a MaskingNode, and its parent does not report isIgnoreChildren; any other selection is
 * ignored.
 */
package t3.eldanex.fieldtree;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;

import t3.eldanex.fieldtree.action.MaskChangeAction;

public class MaskingUnitDoubleClickListener implements IDoubleClickListener {
	private final CommandController actionHandler;
	
	public MaskingUnitDoubleClickListener(CommandController actionHandler) {
		this.actionHandler = actionHandler;
	}
	
	@Override
	public void doubleClick(DoubleClickEvent event) {
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		
		if (selection.size() != 1)
			return;
		
		Object selectedVal = selection.getFirstElement();
		if (!(selectedVal instanceof MaskingNode))
			return;
		
		if (((MaskingNode) selectedVal).getParent().isIgnoreChildren())
			return;
		
		actionHandler.execute(MaskChangeAction.instanceId);
	}
}
