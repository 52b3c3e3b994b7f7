package t3.utils.tree;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * A TreeViewer that reports its changes back to the owning SearchableConnectionTree: new input
 * goes to setInput, and each refresh, item creation and removal schedules a search update so the
 * results follow the tree content.
 */
class SearchTreeViewer extends TreeViewer
{
    final SearchableConnectionTree owner;

    SearchTreeViewer(SearchableConnectionTree outer, Tree tree)
    {
        super(tree);
        owner = outer;
    }

    @Override
    protected void inputChanged(Object input, Object oldInput)
    {
        // The superclass runs first so the viewer holds the new input before the owner rebuilds
        // its source list from it.
        super.inputChanged(input, oldInput);
        this.owner.setInput(input);
    }

    @Override
    protected void internalRefresh(Widget widget, Object element, boolean updateLabels, boolean updateChildren)
    {
        super.internalRefresh(widget, element, updateLabels, updateChildren);
        owner.scheduleSearchUpdate();
    }

    @Override
    protected Item newItem(Widget parent, int flags, int ix)
    {
        // Scheduled before the item is made, but the update runs later through asyncExec, so it
        // still sees the new item.
        owner.scheduleSearchUpdate();
        return super.newItem(parent, flags, ix);
    }

    @Override
    public void remove(Object element, int index)
    {
        super.remove(element, index);
        owner.scheduleSearchUpdate();
    }
}
