/*
 * Shows the export source's fields as rows, each mapping a field to an SQL column name and type,
 * with a checkbox that chooses which rows are exported. The mappings list holds the
 * ColumnMappingItem rows and is the model behind the viewer; sorting, ticking, moving and removing
 * change it and then refresh the table. The cell editors in sibling classes read and write the
 * same list, the busy and addingNew flags and the onChange callback. After a model change,
 * onChange receives the (field, mapping) pairs of the ticked rows in list order.
 */
package t3.utils.export.sqlopts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import app.veltavio.SqlFormat;
import app.utils.docsview.DocsFocusStrategy;
import app.utils.document.FieldType;
import app.utils.gui.TableEditorActivation;
import t3.utils.FieldTable;
import t3.utils.Platform;
import utils.docsview.tableview.SortOrder;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.nodes.ExportSource;
import t3.utils.widgets.LayoutDataBuilder;
import app.utils.document.DocumentField;

public class ColumnMappingPanel extends AbstractFieldPicker {
    /**
     * Dialect used for every row's SQL type text and for the type combo labels; setSqlFormat
     * changes it and redraws.
     */
    SqlFormat sqlFormat;
    /**
     * In each of the three orders custom rows come after all source rows, and within a group rows
     * compare by display name. Example: a, b and custom c give a, b, c.
     */
    private Comparator ascendingComparator = (Comparator<ColumnMappingItem>) (item1, item2) -> {
        String name1 = item1.getDisplayName();
        String name2 = item2.getDisplayName();

        if (item1.custom && !item2.custom) {
            return 1;
        } else if (!item1.custom && item2.custom) {
            return -1;
        }

        return name1.compareTo(name2);
    };

    /**
     * Reverses only the name comparison: a, b and custom c give b, a, c, so custom rows still come
     * last.
     */
    private Comparator descendingComparator = (Comparator<ColumnMappingItem>) (item1, item2) -> {
        String name1 = item1.getDisplayName();
        String name2 = item2.getDisplayName();

        if (item1.custom && !item2.custom) {
            return 1;
        } else if (!item1.custom && item2.custom) {
            return -1;
        }

        return name1.compareTo(name2) * -1;

    };

    /**
     * Restores the source order: rows compare by their field's position in fieldList, the list
     * last passed to setDisplayedFields, with custom rows still placed after the others.
     */
    private Comparator naturalComparator =
        (Comparator<ColumnMappingItem>) (item1, item2) -> {
            if (item1.custom && !item2.custom) {
                return 1;
            } else if (!item1.custom && item2.custom) {
                return -1;
            }
            return Integer
                .compare(fieldList.indexOf(item1.field), fieldList.indexOf(item2.field));
        };
    /**
     * Model of the table, holding ColumnMappingItem rows; a new custom row joins it only once
     * NameCellEditingSupport accepts its name.
     */
    List mappings;
    /**
     * True from addCustomField until the name edit is committed; tells the name editor to take the
     * unsaved row out of the viewer if its name is empty or a duplicate.
     */
    boolean addingNew = false;
    /**
     * Receives the list built by getCheckedMappings after each model change.
     */
    Consumer onChange;

    public ColumnMappingPanel(Composite parent, ExportSource exportSource,
                              Consumer onChange) {
        super(parent, exportSource);
        this.onChange = onChange;
    }

    @Override
    protected FieldTable createFieldTable(Composite parent) {
        // TableColumnLayout needs the table to be the only child of its composite, so the table
        // gets its own holder with a 175 pixel height hint.
        Composite tableHolder = new Composite(parent, SWT.NONE);
        tableHolder.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(SWT.DEFAULT, 175).create());
        fieldTable = FieldTable.create(tableHolder);
        fieldTable.getTable().setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        Table table = fieldTable.getTable();

        TableColumn sourceFieldColumn = new TableColumn(table, SWT.NONE);
        sourceFieldColumn.setText("Source field");
        TableColumn columnNameColumn = new TableColumn(table, SWT.NONE);
        columnNameColumn.setText("SQL column name");
        TableColumn sourceTypeColumn = new TableColumn(table, SWT.NONE);
        sourceTypeColumn.setText("Top source type");
        TableColumn columnTypeColumn = new TableColumn(table, SWT.NONE);
        columnTypeColumn.setText("SQL column type");

        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        // Equal weights share the width evenly, a quarter per column.
        tableColumnLayout.setColumnData(sourceFieldColumn, new ColumnWeightData(30));
        tableColumnLayout.setColumnData(columnNameColumn, new ColumnWeightData(30));
        tableColumnLayout.setColumnData(sourceTypeColumn, new ColumnWeightData(30));
        tableColumnLayout.setColumnData(columnTypeColumn, new ColumnWeightData(30));
        tableHolder.setLayout(tableColumnLayout);
        table.pack();

        fieldTable.setContentProvider(contentProvider);
        fieldTable.setCheckStateProvider(new ColumnMappingCheckStateProvider(this));
        // Selection changes re-evaluate the remove and move buttons.
        fieldTable.addSelectionChangedListener(event -> updateButtonStates());
        // A tick on one row of a multi-row selection is applied to every selected row by
        // setFieldsTicked.
        fieldTable.addCheckStateListener(event -> {
            setFieldsTicked(event.getElement(), event.getChecked());
        });

        if (Platform.isMac() || Platform.isLinux()) {
            table.addDragDetectListener(event -> table.setFocus());
        }

        table.addListener(SWT.EraseItem, new TableDragFilter(this));

        DocsFocusStrategy focusStrategy = new DocsFocusStrategy(fieldTable);
        // TableViewerEditor.create attaches the focus cell manager and activation strategy to the
        // viewer, which then governs when the editing supports below open their editors.
        TableViewerFocusCellManager manager =
            new TableViewerFocusCellManager(fieldTable, focusStrategy);
        // The focus cell manager attached itself to the viewer when constructed.
        TableEditorActivation activation = new TableEditorActivation(fieldTable);
        TableViewerEditor
            .create(fieldTable, manager, activation, 40);

        // Source field column, editable only for custom rows through NameCellEditingSupport.
        TableViewerColumn col1Obj = new TableViewerColumn(fieldTable, sourceFieldColumn);
        col1Obj.setLabelProvider(new SourceFieldLabelProvider(this));
        col1Obj.setEditingSupport(new NameCellEditingSupport(this, fieldTable, tableHolder));
        fieldTable.getTable().setHeaderVisible(true);

        // SQL name and SQL type open editors only once a row has a non-empty label; the Top source
        // type column has no editing support and is read-only.
        TableViewerColumn col2Obj = new TableViewerColumn(fieldTable, columnNameColumn);
        col2Obj.setLabelProvider(new SqlNameLabelProvider(this));
        col2Obj.setEditingSupport(new SqlNameEditingSupport(this, fieldTable));
        TableViewerColumn col3Obj = new TableViewerColumn(fieldTable, sourceTypeColumn);
        col3Obj.setLabelProvider(new TopSourceTypeLabelProvider(this));
        TableViewerColumn col4Obj = new TableViewerColumn(fieldTable, columnTypeColumn);
        col4Obj.setLabelProvider(new SqlTypeLabelProvider(this));
        col4Obj.setEditingSupport(new SqlTypeEditingSupport(this, fieldTable));

        return fieldTable;
    }

    @Override
    protected List getFields() {
        // Returns a copy, so a caller that reorders or trims it leaves the panel's list untouched.
        return new ArrayList(mappings);
    }

    @Override
    protected IStructuredSelection getSelectedFields() {
        return fieldTable.getStructuredSelection();
    }

    final void updateButtonStates() {
        // busy is set while a source-field name editor is open; all four buttons stay disabled
        // until it ends.
        if (busy) {
            addItem.setEnabled(false);
            removeItem.setEnabled(false);
            moveUpItem.setEnabled(false);
            moveDownItem.setEnabled(false);
        } else {
            addItem.setEnabled(true);

            IStructuredSelection selection = fieldTable.getStructuredSelection();

            if (!selection.isEmpty()) {
                // Remove is offered only when every selected row is custom; a single source row in
                // the selection disables it.
                boolean allRemovable = true;
                for (Iterator iterator = selection.iterator();
                     iterator.hasNext(); ) {
                    ColumnMappingItem item = (ColumnMappingItem) iterator.next();
                    if (!item.custom) {
                        allRemovable = false;
                        break;
                    }
                }

                removeItem.setEnabled(allRemovable);

                ColumnMappingItem firstElement = (ColumnMappingItem) selection.getFirstElement();
                // Moves are judged from the first selected row and the selection size. Example:
                // with 5 rows, a selection of 2 starting at index 2 gives 2 + 2 = 4 < 5, so down
                // is enabled; starting at index 3 gives 5, so it is disabled.
                moveUpItem.setEnabled(mappings.indexOf(firstElement) > 0);
                moveDownItem.setEnabled(mappings.indexOf(firstElement) + selection.size() < mappings.size());
            } else {
                removeItem.setEnabled(false);
                moveUpItem.setEnabled(false);
                moveDownItem.setEnabled(false);
            }
        }
    }

    @Override
    protected void setFieldsTicked(Object element, boolean checked) {
        IStructuredSelection structuredSelection = fieldTable.getStructuredSelection();

        // A null element falls back to the first selected row.
        if (element == null) {
            element = structuredSelection.getFirstElement();
        }

        // Clicking a box inside the selection changes every selected row; a box outside it changes
        // only that row.
        if (structuredSelection.toList().contains(element)) {
            for (Iterator iterator = structuredSelection.iterator(); iterator.hasNext(); ) {
                ColumnMappingItem item = (ColumnMappingItem) iterator.next();
                item.setChecked(checked);
            }
        } else {
            ((ColumnMappingItem) element).setChecked(checked);
        }

        // Refresh re-reads every checkbox through the check state provider, so the viewer shows
        // the flags just set.
        fieldTable.refresh();
        onChange.accept(getCheckedMappings());
    }

    @Override
    protected void applySortField(SortOrder sortField) {
        // Each order sorts mappings in place, so later moves and getCheckedMappings follow the
        // sorted order; a value matched by no case leaves the list as it is.
        switch (sortField) {
            case Ascending:
                mappings.sort(ascendingComparator);
                break;
            case Natural:
                mappings.sort(naturalComparator);
                break;
            case Descending:
                mappings.sort(descendingComparator);
                break;
        }

        // The viewer gets a copy of the sorted list as its input.
        fieldTable.setInput(new ArrayList(mappings));
        fieldTable.refresh();
        onChange.accept(getCheckedMappings());

    }

    /**
     * Replaces the whole model, resets the sort to natural and redraws; a custom row present only
     * in the viewer is gone once the new input is set.
     */
    private void setItems(List mappings) {
        this.mappings = mappings;
        onChange.accept(getCheckedMappings());
        selectSortField(SortOrder.Natural);
        fieldTable.setInput(mappings);
        fieldTable.refresh();
        updateButtonStates();
    }

    @Override
    public void addCustomField() {
        // Adds the row to the viewer only, selects it and opens the name editor on column 0;
        // NameCellEditingSupport puts it into mappings once a unique non-empty name is entered.
        addingNew = true;
        ColumnMappingItem item =
            new ColumnMappingItem(this, new DocumentField("", FieldType.STRING), true);
        fieldTable.add(item);
        fieldTable.setSelection(new StructuredSelection(item));
        fieldTable.editElement(item, 0);
    }

    @Override
    public void removeCustomField() {
        // Non-custom rows in the selection are skipped and stay in both the viewer and the list.
        for (Iterator iterator = fieldTable.getStructuredSelection().iterator();
             iterator.hasNext(); ) {
            ColumnMappingItem item = (ColumnMappingItem) iterator.next();
            if (item.isRemovable()) {
                fieldTable.remove(item);
                mappings.remove(item);
            }
        }
        onChange.accept(getCheckedMappings());
    }

    @Override
    protected void moveFieldUp() {
        IStructuredSelection selection = fieldTable.getStructuredSelection();

        ColumnMappingItem firstElement = (ColumnMappingItem) selection.getFirstElement();
        int indexOf = mappings.indexOf(firstElement);

        // Index 0 for the first selected row means the selection already touches the top, so
        // nothing moves.
        if (indexOf > 0) {
            // Each selected row swaps with the row above, in selection order. Example: rows A B C
            // D with B and C selected: B swaps with A giving B A C D, then C swaps with A giving B
            // C A D.
            for (Iterator<ColumnMappingItem> iterator = selection.iterator();
                 iterator.hasNext(); ) {
                ColumnMappingItem field = iterator.next();
                int index1 = mappings.indexOf(field);
                Collections.swap(mappings, index1, index1 - 1);
            }

            // After one step the first selected row sits at indexOf - 1, so up stays enabled only
            // if that is still below the top.
            moveUpItem.setEnabled(indexOf - 1 > 0);
            moveDownItem.setEnabled(true);

            fieldTable.setInput(mappings);
            fieldTable.refresh();
        }
        // onChange runs even when nothing moved.
        onChange.accept(getCheckedMappings());
    }

    @Override
    protected void moveFieldDown() {
        List<ColumnMappingItem> items = fieldTable.getStructuredSelection().toList();
        if (items.isEmpty()) {
            return;
        }
        // Reversed so the lowest selected row moves first. Example: A B C D with B, C selected: C
        // swaps with D giving A B D C, then B swaps with D giving A D B C.
        Collections.reverse(items);
        ColumnMappingItem firstItem = items.get(0);
        int indexOf = mappings.indexOf(firstItem);

        // The guard uses the lowest selected row; at the final index there is nowhere to move.
        if (indexOf < mappings.size() - 1) {
            for (Iterator<ColumnMappingItem> iterator = items.iterator(); iterator.hasNext(); ) {
                ColumnMappingItem field = iterator.next();
                int index1 = mappings.indexOf(field);
                Collections.swap(mappings, index1, index1 + 1);
            }

            moveUpItem.setEnabled(true);
            // That row now sits at indexOf + 1, so down stays enabled only while that is above the
            // last index, that is indexOf < size - 2.
            moveDownItem.setEnabled(indexOf < mappings.size() - 2);

            fieldTable.setInput(mappings);
            fieldTable.refresh();
        }
        onChange.accept(getCheckedMappings());
    }

    @Override
    protected void selectAllFields(boolean b) {
        // Ticks or unticks every row in mappings, not only the selected ones.
        for (Iterator iterator = mappings.iterator(); iterator.hasNext(); ) {
            ColumnMappingItem item = (ColumnMappingItem) iterator.next();
            item.setChecked(b);
        }
        fieldTable.refresh();
        onChange.accept(getCheckedMappings());
    }

    /**
     * Builds a new list of Pair(field, mapping) for ticked rows in mappings order; unticked rows
     * and custom rows not yet named are left out.
     */
    final List getCheckedMappings() {
        List fields = new ArrayList();
        for (Iterator iterator = mappings.iterator(); iterator.hasNext(); ) {
            ColumnMappingItem item = (ColumnMappingItem) iterator.next();
            if (item.checked) {
                fields.add(new Pair(item.field, item.mapping));
            }
        }
        return fields;
    }

    public void setSqlFormat(SqlFormat sqlFormat) {
        this.sqlFormat = sqlFormat;
        // Only redraws so the SQL type column reads sqlFormat again; onChange is not called.
        fieldTable.refresh();
    }

    private List toRows(List fields) {
        List rows = new ArrayList();
        for (Iterator iterator = fields.iterator(); iterator.hasNext(); ) {
            DocumentField field = (DocumentField) iterator.next();
            // Each field becomes a ticked, non-custom row whose mapping is built from that field.
            rows.add(new ColumnMappingItem(this, field));
        }
        return rows;
    }

    @Override
    protected void setDisplayedFields(List fieldList) {
        // fieldList is kept for the natural comparator; rebuilding the rows drops custom rows and
        // any edited names, types and ticks.
        this.fieldList = fieldList;
        setItems(toRows(this.fieldList));
    }

    public void loadMappings(List fields,
                             Map map) {
        List items = toRows(fields);
        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            ColumnMappingItem item = (ColumnMappingItem) iterator.next();
            // Each default mapping is replaced by the entry stored under the field's path; a path
            // absent from map gives null from Map.get, and that null becomes the row's mapping.
            item.mapping = (SqlColumnMapping) map.get(item.field.getPath());
        }
        setItems(items);
        showPreviousSelectionStatus(items.size());
    }
}
