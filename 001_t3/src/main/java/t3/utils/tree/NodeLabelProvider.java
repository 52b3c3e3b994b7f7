/*
 * Builds the text and foreground color for each tree row from the node and its ancestors.
 */
package t3.utils.tree;

import java.util.Optional;

import org.eclipse.swt.graphics.Color;

import t3.utils.table.ColumnLabelAdapter;

class NodeLabelProvider extends ColumnLabelAdapter {
	final SearchableConnectionTree owner;

	NodeLabelProvider(SearchableConnectionTree owner) {
		this.owner = owner;
	}

	public Color getNodeColor(SourceItem node) {
		return node.getColor();
	}

	public String buildLabel(SourceItem node) {
		ConnectionNode c = null;
		DatabaseNode d = null;
		CollectionItemNode i = null;
		IndexNode index = null;

		SourceItem n = node;
		// Walks from the node up to the root and keeps the last node of each kind found, so the
		// topmost one of each kind wins.
		while (n != null) {
			if (n instanceof ConnectionNode) {
				c = (ConnectionNode) n;
			}
			if (n instanceof DatabaseNode) {
				d = (DatabaseNode) n;
			}
			if (n instanceof CollectionItemNode) {
				i = (CollectionItemNode) n;
			}
			if (n instanceof IndexNode) {
				index = (IndexNode) n;
			}
			n = n.getParentNode();
		}
		// Each found node's text comes from the owner's text provider; a kind not found becomes an
		// empty string.
		String connectionName = Optional.ofNullable(c).map(owner.textProvider::getText).orElse("");
		String dbName = Optional.ofNullable(d).map(owner.textProvider::getText).orElse("");
		String collName = Optional.ofNullable(i).map(owner.textProvider::getText).orElse("");
		String value = Optional.ofNullable(index).map(owner.textProvider::getText).orElse("");

		// For an index idx in collection coll of database db on connection conn, the label is
		// db.coll.idx@conn; shorter paths drop the deeper parts.
		if (index != null) {
			return dbName + "." + collName + "." + value + "@" + connectionName;
		} else if (i != null) {
			return dbName + "." + collName + "@" + connectionName;
		} else if (d != null) {
			return dbName + "@" + connectionName;
		} else if (c != null) {
			return "Connection '" + connectionName + "'";
		} else {
			return "";
		}
	}

	@Override
	public Color getForeground(Object element) {
		// The element must be a SourceItem, or the cast throws ClassCastException; getText relies
		// on the same rule.
		SourceItem n = (SourceItem) element;
		return getNodeColor(n);
	}

	@Override
	public String getText(Object element) {
		SourceItem n = (SourceItem) element;
		String label = buildLabel(n);
		return label;
	}
}
