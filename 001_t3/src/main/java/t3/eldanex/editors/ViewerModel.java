/*
 * A JFace tree viewer uses MappingContentProvider and takes as input a one-element array holding
 * the relation mapping, so the root mapping shows as a row of its own. Six columns are added in
 * order; they share a color function that turns a row dark grey when its mapping or a mapping
 * above it is hidden, and four of them take editing support. setMapping moves one listener from
 * the old mapping to the new one, and that listener refreshes the tree on every change.
 * MappingActions opens editors by column index (1 for Mapping, 4 for Column), so the order of the
 * addColumn calls must keep those positions.
 */
package t3.eldanex.editors;

import java.util.function.BiFunction;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.FieldMapping;
import t3.utils.sqlexport.mongomappings.MappingListener;
import t3.utils.sqlexport.mongomappings.MongoMappingType;
import t3.utils.sqlexport.mongomappings.RelationMapping;
import t3.utils.sqlexport.mongomappings.RelationshipType;

/**
 * The mapping tree of an export editor: one row per field mapping of the relation mapping, with
 * the mapping type, the relationship, its target, the column name and the SQL type. Hidden
 * (excluded) mappings and the mappings below them are greyed out. The tree follows the changes
 * of the mapping it shows.
 */
class ViewerModel extends Composite {

	private final TreeViewer viewer;
	private RelationMapping mapping;
	/**
	 * A single listener instance is kept so that removeListener is given the same object that
	 * addListener registered.
	 */
	private final MappingListener refreshListener = (changed, changes) -> refresh();

	ViewerModel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		// MULTI lets several rows be selected, and getSelectedFields hands them all to the remove
		// and include actions.
		viewer = new TreeViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(true);
		viewer.setContentProvider(new MappingContentProvider());

		// Excluded rows get dark grey; any other row keeps the color the provider would use
		// anyway.
		BiFunction<Object, Color, Color> colorFunction = (element, color) -> isExcluded(element)
				? getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY) : color;

		addColumn("Field", 200, new FormattedColumn(colorFunction) {
			@Override
			public String getText(Object element) {
				FieldMapping field = (FieldMapping) element;
				// The root row, which has no parent, shows its export field's name, or else its
				// field name through String.valueOf. Every other row shows its field name.
				return field.getParent() == null ? field.getExportField() != null
						? field.getExportField().getName() : String.valueOf(field.getFieldName()) : field.getFieldName();
			}
		}, null);
		addColumn("Mapping", 110, new FormattedColumn(colorFunction) {
			@Override
			public String getText(Object element) {
				return MongoMappingType.forClass(element.getClass()).getDisplayText();
			}
		}, new MongoMappingTypeEditingSupport(viewer));
		addColumn("Relationship", 200, new FormattedColumn(colorFunction) {
			@Override
			public String getText(Object element) {
				CollectionMapping relationship = ((FieldMapping) element).getRelationship();
				return relationship == null ? "" : RelationshipType.forClass(relationship.getClass()).getDisplayText();
			}
		}, new RelationshipTypeEditingSupport(viewer));
		addColumn("Table / Reference", 160, new FormattedColumn(colorFunction) {
			@Override
			public String getText(Object element) {
				CollectionMapping relationship = ((FieldMapping) element).getRelationship();
				if (relationship == null) {
					return "";
				}
				// The label is chosen in this order: the target mapping's label, then the target
				// name, then the table name.
				if (relationship.getTargetMapping() != null) {
					return CollectionMapping.labelOf(relationship.getTargetMapping());
				}
				return relationship.getTargetName() != null ? relationship.getTargetName()
						: relationship.getTableName();
			}
		}, new ReferenceEditingSupport(viewer));
		addColumn("Column", 160, new NameLabelProvider(this, colorFunction), new NameEditingSupport(viewer));
		addColumn("SQL Type", 140, new FormattedLabelProvider(this, colorFunction), null);
		// Disposing detaches the listener from the mapping; setMapping skips setInput once the
		// tree is gone.
		addDisposeListener(e -> setMapping(null));
	}

	private void addColumn(String title, int width, ColumnLabelProvider labels, EditingSupport editing) {
		TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.LEFT);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(labels);
		if (editing != null) {
			column.setEditingSupport(editing);
		}
	}

	/** Whether the element or a mapping above it is excluded from the export. */
	private static boolean isExcluded(Object element) {
		// The loop walks up the parents, so one hidden mapping greys everything below it. For
		// example, if a is hidden, a/b/c is excluded too.
		for (FieldMapping field = (FieldMapping) element; field != null; field = field.getParent()) {
			if (field.isHidden()) {
				return true;
			}
		}
		return false;
	}

	TreeViewer getViewer() {
		return viewer;
	}

	RelationMapping getMapping() {
		return mapping;
	}

	void setMapping(RelationMapping mapping) {
		if (this.mapping != null) {
			this.mapping.removeListener(refreshListener);
		}
		this.mapping = mapping;
		if (mapping != null) {
			mapping.addListener(refreshListener);
		}
		if (!viewer.getTree().isDisposed()) {
			// Wrapping the mapping in an array makes the root a visible row; null empties the
			// tree.
			viewer.setInput(mapping == null ? null : new RelationMapping[] { mapping });
		}
	}

	private void refresh() {
		// The listener can still fire after the tree is disposed, and this check skips the refresh
		// then.
		if (!viewer.getTree().isDisposed()) {
			viewer.refresh();
		}
	}

	void expandAll() {
		viewer.expandAll();
	}

	/** The first selected mapping, or null. */
	FieldMapping getSelectedField() {
		// getFirstElement returns null on an empty selection.
		return (FieldMapping) viewer.getStructuredSelection().getFirstElement();
	}

	@SuppressWarnings("unchecked")
	java.util.List<FieldMapping> getSelectedFields() {
		IStructuredSelection selection = viewer.getStructuredSelection();
		// The list follows the selection order and is empty when nothing is selected.
		return selection.toList();
	}

	@Override
	public boolean setFocus() {
		return viewer.getTree().setFocus();
	}

	/** A column whose foreground comes from the color function, like the other label providers. */
	private abstract static class FormattedColumn extends ColumnLabelProvider {
		private final BiFunction<Object, Color, Color> colorFunction;

		FormattedColumn(BiFunction<Object, Color, Color> colorFunction) {
			this.colorFunction = colorFunction;
		}

		@Override
		public Color getForeground(Object element) {
			// The base provider's color is passed in, and the function returns it unchanged for
			// rows that are not excluded.
			return colorFunction.apply(element, super.getForeground(element));
		}
	}
}
