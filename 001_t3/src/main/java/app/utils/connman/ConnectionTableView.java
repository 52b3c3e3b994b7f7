/*
 * Shows connections in an SWT table driven by a JFace viewer, with optional check boxes on the
 * rows. The constructor fixes the table style, then adds three columns that share a weighted
 * column layout. Each column's label provider maps one ConnectionNode row to its text. The getters
 * hand out the viewer and its table.
 */
package app.utils.connman;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * Flat table of connections (name, server, security), used to pick connections for import and
 * export. Its input is a list of ConnectionNode; with checkable set, rows carry check boxes.
 */
public class ConnectionTableView extends Composite {

	/**
	 * Created once in the constructor; every column is attached to this viewer.
	 */
	private final TableViewer viewer;

	public ConnectionTableView(Composite parent) {
		this(parent, false);
	}

	public ConnectionTableView(Composite parent, boolean checkable) {
		super(parent, SWT.NONE);
		// Columns get widths from their weights relative to the composite's width: 35, 35 and 15
		// give Name and Server each 35/85 of the width.
		TableColumnLayout layout = new TableColumnLayout();
		setLayout(layout);

		int style = SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL;
		if (checkable) {
			// CHECK is a creation-time style in SWT, so check boxes can only be chosen here and
			// not switched on later.
			style |= SWT.CHECK;
		}
		viewer = new TableViewer(this, style);
		// Each element of an array or collection input becomes one row.
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		addColumn(layout, "Name", 35, node -> node.getName());
		// Group rows leave the Server and Security cells empty.
		addColumn(layout, "Server", 35, node -> node.isGroup() ? "" : node.getServerAddress());
		addColumn(layout, "Security", 15, node -> node.isGroup() ? "" : node.getSecurityText());
	}

	/**
	 * Adds one column whose cell text comes from applying the given function to the row's
	 * ConnectionNode.
	 */
	private void addColumn(TableColumnLayout layout, String title, int weight, java.util.function.Function<ConnectionNode, String> text) {
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		layout.setColumnData(column.getColumn(), new ColumnWeightData(weight));
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// A row that is not a ConnectionNode shows an empty cell instead of failing the
				// cast.
				return element instanceof ConnectionNode ? text.apply((ConnectionNode) element) : "";
			}
		});
	}

	public TableViewer getViewer() {
		return viewer;
	}

	public Table getTable() {
		return viewer.getTable();
	}

	/**
	 * Returns the same Table as getTable.
	 */
	public Table getTableControl() {
		return getTable();
	}
}
