package t3.utils.export;

import static t3.utils.widgets.LayoutBuilder.filledLayout;
import static t3.utils.widgets.LayoutDataBuilder.filledLayoutData;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.export.formatoptions.SqlExportOptions;
import app.utils.gui.TableEditorActivation;
import t3.utils.widgets.WidgetFactory;

/**
 * Table for output fields
 */
public final class FieldMappingTable extends Composite {
	/**
	 * SQL export options to show in the table
	 */
	SqlExportOptions mapping;
	
	/**
	 * TableViewer object of the panel
	 */
	final TableViewer viewer;
	
	/**
	 * Real SWT Table
	 */
	private final Table table;
	
	/**
	 * Column of the output path
	 */
	private final TableViewerColumn sourcePathColumn;
	
	/**
	 * SQL column name
	 */
	private final TableViewerColumn sqlNameColumn;
	
	/**
	 * Type of the source
	 */
	private final TableViewerColumn sourceTypeColumn;
	
	/**
	 * Type of the SQL table
	 */
	private final TableViewerColumn sqlTypeColumn;
	
	/**
	 * Contructs a new field mapping table for the values in the document
	 * @param parent Parent component to sit on
	 * @param mapping Current SqlExportOptions to use
	 */
	public FieldMappingTable(Composite parent, SqlExportOptions mapping) {
		// Four-column editable table over a SqlExportOptions. The label and editing supports read
		// mapping and viewer through this owner, which is why those fields are package-visible.
		super(parent, SWT.NONE);
		
		// Makes the table expand to the full extent of its parent
		this.setLayoutData(filledLayoutData().fill(true, true).create());

		// A temporary filled layout is used here. It is replaced by the column layout below once
		// the columns exist.
		this.setLayout(filledLayout().back());
		
		// Sets mapping object
		this.mapping = mapping;
		
		// Creates the table widget
		table = (Table)WidgetFactory.fullTreeFactory.createWidget(this);
		
		// Path column
		TableColumn pathColumn = new TableColumn(table, SWT.NONE);
		pathColumn.setText("Source Field Path");
		
		// SQL column name
		TableColumn nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setText("SQL Column Name");
		
		// Source Type column
		TableColumn typeColumn = new TableColumn(table, SWT.NONE);
		typeColumn.setText("Top Source Type");
		
		// Type column
		TableColumn sqlTypeTableColumn = new TableColumn(table, SWT.NONE);
		sqlTypeTableColumn.setText("SQL Column Type");
		
		// Layout for columns
		TableColumnLayout colWidths = new TableColumnLayout();
		// The weights total 80, so the path and name columns each get 5/16 of the width and the
		// two type columns get 3/16 each.
		colWidths.setColumnData(pathColumn, new ColumnWeightData(25));
		colWidths.setColumnData(nameColumn, new ColumnWeightData(25));
		colWidths.setColumnData(typeColumn, new ColumnWeightData(15));
		colWidths.setColumnData(sqlTypeTableColumn, new ColumnWeightData(15));

		// Viewer for the table
		viewer = new TableViewer(table);
		
		// Focus handler and cell editor trigger
		TableEditorActivation tableEditorActivation = new TableEditorActivation(viewer);		
		// Tab moves the cell editor vertically, and editing can be started from the keyboard.
		TableViewerEditor.create(viewer, tableEditorActivation,
				ColumnViewerEditor.TABBING_VERTICAL |
				ColumnViewerEditor.KEYBOARD_ACTIVATION);
		
		// Content provider for the mapping entries
		viewer.setContentProvider(new FieldMappingContentProvider(this));
		// JFace requires the content provider to be set before setInput, otherwise setInput fails.
		viewer.setInput(mapping);
		
		// Initializes the path column
		sourcePathColumn = new TableViewerColumn(viewer, pathColumn);
		sourcePathColumn.setLabelProvider(new FieldPathLabelProvider(this));
		// Enables support for tooltips
		ColumnViewerToolTipSupport.enableFor(sourcePathColumn.getViewer());
		
		// SQL name column
		sqlNameColumn = new TableViewerColumn(viewer, nameColumn);
		sqlNameColumn.setLabelProvider(new ColumnNameLabelProvider(this));
		sqlNameColumn.setEditingSupport(new ColumnNameEditingSupport(this));
		// Enables support for tooltips
		ColumnViewerToolTipSupport.enableFor(sqlNameColumn.getViewer());
		
		// Initializes the type column
		sourceTypeColumn = new TableViewerColumn(viewer, typeColumn);
		sourceTypeColumn.setLabelProvider(new FieldTypeLabelProvider(this));
		// Enables support for tooltips
		ColumnViewerToolTipSupport.enableFor(sourceTypeColumn.getViewer());
		
		// Initializes the SQL type column
		sqlTypeColumn = new TableViewerColumn(viewer, sqlTypeTableColumn);
		sqlTypeColumn.setLabelProvider(new ColumnTypeLabelProvider(this));
		sqlTypeColumn.setEditingSupport(new ColumnTypeEditingSupport(this));
		// Enables support for tooltips
		ColumnViewerToolTipSupport.enableFor(sqlTypeColumn.getViewer());
		
		// TableColumnLayout only takes effect on the composite that holds the table, which is this
		// one.
		this.setLayout(colWidths);
		
		// Packs the table
		this.pack(true);
	}

	/**
	 * Sets the current mapping for the table
	 * @param mapping New mapping to use in the table
	 */
	public void setMapping(SqlExportOptions mapping) {
		// Sets the mapping and sends it to the viewer
		this.mapping = mapping;
		// Label providers read owner.mapping, so the field is assigned before setInput re-queries
		// them.
		viewer.setInput(mapping);
	}
	
	/**
	 * Refreshes the current values in the table viewer
	 */
	public void refresh() {
		// Re-queries all labels after the mapping has been changed in place.
		viewer.refresh();
	}
	
}
