/*
 * Base for the widgets in a ConditionGroup tree: each node holds its owning group, an optional
 * label it can dispose or recolor, and no-op defaults that subclasses override. Nodes walk the
 * group chain upward to find the root group or to test containment, and setupDropTarget registers
 * the node as a text drop target whose drops go to the group's dropOn.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.TriState;

/**
 * Abstract base for the nodes of a {@link ConditionGroup} tree
 */
public abstract class ProjectionNode extends Composite {

	// ==================================
	// Instance Fields
	// ==================================
	protected ConditionGroup group;

	private Label label;

	protected ProjectionNode(Composite parent, int style, ConditionGroup group) {
		super(parent, style);
		this.group = group;
	}

	public Label getLabel() {
		return label;
	}

	public void setLabel(Label label) {
		this.label = label;
	}

	/**
	 * Disposes the label and nulls the field, so a second call does nothing.
	 */
	public void clearLabel() {
		if (label != null) {
			label.dispose();
			label = null;
		}
	}

	public void setLabelBackground(Color color) {
		if (label != null) {
			label.setBackground(color);
		}
	}

	public String toQueryString() {
		return "";
	}

	public String getFieldName() {
		return null;
	}

	public ConditionGroup getGroup() {
		return group;
	}

	public void setHighlighted(boolean highlighted) {
	}

	protected void setupDropTarget() {
		DropTarget dt = new DropTarget(this, DND.DROP_MOVE
				| DND.DROP_COPY
				| DND.DROP_DEFAULT);
		dt.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		// The node is set as the group's drop target before dropOn runs, so the group knows where
		// the dropped node lands.
		dt.addDropListener(new NodeDropListener(this, (data) -> {
			group.setDropTarget(this);
			group.dropOn((ProjectionNode) data);
		}));
	}

	public boolean isEmpty() {
		return true;
	}

	/**
	 * Update the colors of this node
	 */
	protected abstract void updateColors();

	public void notifyChanged() {

	}

	/**
	 * Climbs through each group's own parent group and returns the first root found; returns null
	 * if the chain ends without a root.
	 */
	ConditionGroup findAncestorGroup() {
		ConditionGroup result = this.group;
		while (result != null) {
			if (result.isRoot()) {
				return result;
			}
			result = result.group;
		}
		return null;
	}

	/**
	 * True when node is this node or has this node among its ancestor groups, walking upward from
	 * node through the group links.
	 */
	boolean containsNode(ProjectionNode node) {
		ProjectionNode em = node;
		while (em != null) {
			if (em == this) {
				return true;
			}
			em = em.group;
		}
		return false;
	}

	/**
	 * Determine if this node accepts the current record
	 * @return {@link TriState#FALSE} unless overridden
	 */
	public TriState getAcceptance() {
		return TriState.FALSE;
	}

	void onDetach() {
	}

}
