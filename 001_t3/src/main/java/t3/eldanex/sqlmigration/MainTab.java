/*
 * Builds the main panel of the SQL migration view and wires it into the owning
 * MigrationFromSqlTab, storing most widgets in the owner's fields (contentPanel, sourcePanel,
 * sourceBrowser, addUnitsItem, unitsTable) where other classes reach them. The panel stacks three
 * rows: the source and target connection selectors, a toolbar for adding, mapping and removing
 * import units, and a checkbox table of the job's import units with four editable columns. The
 * owner's job must already exist, since the saved connection and the table input are read from it
 * during construction.
 */
package t3.eldanex.sqlmigration;


import t3.utils.al.tabs.ComposablePanel;

import static t3.utils.swtutil.GridDataBuilder.newData;
import static t3.utils.swtutil.GridLayoutBuilder.grid;
import static t3.utils.swtutil.GridLayoutBuilder.gridWithSpacing;

import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.Platform;
import t3.utils.export.collectionimport.ConnectionTreeWidget;
import t3.utils.export.widgets.SqlConnectionSelector;
import app.utils.gui.TableEditorActivation;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.dataset.ImportUnit;
import t3.utils.appprops.AppProperties;
import t3.utils.state.State;
import t3.utils.widgets.WidgetFactory;

public final class MainTab extends ComposablePanel {

    List units;

    private static final String TAB_NAME = "MainTab";

    final MigrationFromSqlTab owner;

    public MainTab(
        final MigrationFromSqlTab owner,
        final Composite parent,
        int style
    ) {
        super(parent, style);
        this.owner = owner;

        // A single-column grid stacks the connection area, the toolbar row and the table canvas
        // vertically.
        this.setLayout(grid().build());

        Composite sourceContainer = new Composite(this, SWT.NONE);
        sourceContainer.setLayoutData(
            newData().grab(true, false).build()
        );
        sourceContainer.setLayout(
            grid().margins(0, 0, 5, 0).build()
        );

        // The owner's contentPanel only exists once this constructor has run, so owner code that
        // uses it must run afterwards.
        owner.contentPanel = new Composite(sourceContainer, SWT.NONE);
        owner.contentPanel.setLayoutData(
            newData().grab(true, true).build()
        );
        // Two columns put the label and the SQL selector side by side; the target container below
        // spans both.
        owner.contentPanel.setLayout(
            gridWithSpacing().horizontalSpacing(0).numColumns(2).build()
        );

        Label label = new Label(owner.contentPanel, SWT.NONE);
        label.setText("Source SQL connection:");
        label.setLayoutData(
            newData()
                .align(SWT.BEGINNING, SWT.CENTER)
                .build()
        );

        // Source changes in the selector are reported to SourceSelectionListener, which gets both
        // this panel and the owner.
        owner.sourcePanel = new SqlConnectionSelector(
            owner.contentPanel, new SourceSelectionListener(this, owner)
        );
        owner.sourcePanel.setLayoutData(
            newData().grab(true, true).align(SWT.FILL, SWT.CENTER).build()
        );

        // Spanning two columns gives the target connection browser a full-width row under the
        // source label and selector.
        Composite targetContainer = new Composite(owner.contentPanel, SWT.NONE);
        targetContainer.setLayout(
            grid().numColumns(2).build()
        );
        targetContainer.setLayoutData(
            newData().span(2, 1).grab(true, true).align(SWT.FILL, SWT.FILL).build()
        );

        // Despite the field's name, this widget is the one labelled as the target connection.
        owner.sourceBrowser = ConnectionTreeWidget.create(
            targetContainer, "Target MongoDB connection", true
        );
        owner.sourceBrowser.addConnectionListener(
            connection -> {
                if (connection == null) {
                    owner.job.setServerId(null);
                } else {
                    owner.job.setServerId(connection.getServerId());
                }
                owner.setConnection(connection);
                owner.refreshTitle();
            }
        );

        // The saved connection is selected again when the job stored one; the listener above then
        // attaches it to the owner.
        if (owner.job.getSavedConnection() != null) {
            owner.sourceBrowser.selectConnection(owner.job.getSavedConnection());
        }

        Composite bottomPanel = new Composite(this, SWT.NONE);
        bottomPanel.setLayoutData(
            newData()
                .grab(true, false)
                .build()
        );
        bottomPanel.setLayout(
            grid()
                .numColumns(2)
                .spacing(0, 0)
                .build()
        );

        ToolBar toolBar = new ToolBar(bottomPanel, SWT.RIGHT);
        // Only on Mac is the toolbar's foreground copied from the panel; other platforms keep the
        // toolbar default.
        if (Platform.isMac()) {
            toolBar.setForeground(getForeground());
        }
        toolBar.setLayoutData(newData().build());

        owner.addUnitsItem = new ToolItem(toolBar, SWT.PUSH);
        owner.addUnitsItem.setImage(IconRegistry.getIcon(IconKey.Add));
        owner.addUnitsItem.setText("Add import units");
        owner.addUnitsItem.setToolTipText("Add import units");
        owner.addUnitsItem.addSelectionListener(
            new ShowSourceMenuListener(this, owner)
        );
        // Adding units needs a source SQL connection, so the item starts enabled only when the
        // owner already holds one.
        owner.addUnitsItem.setEnabled(owner.sqlConnection != null);

        // Assigned exactly once, so the selection lambda further down can capture it.
        ToolItem item;
        item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(IconRegistry.getIcon(IconKey.Edit));
        item.setText("Mappings");
        item.setToolTipText("Edit relationship mappings");
        item.addSelectionListener(
            new OpenMappingsListener(this, owner)
        );
        // Mappings and Remove start disabled; the table's selection listener enables them once at
        // least one unit is selected.
        item.setEnabled(false);

        final ToolItem removeItem = new ToolItem(toolBar, SWT.PUSH);
        removeItem.setImage(IconRegistry.getIcon(IconKey.Delete));
        removeItem.setText("Remove");
        removeItem.setToolTipText("Remove import unit(s)");
        removeItem.addSelectionListener(
            new RemoveSelectedListener(this, owner)
        );
        removeItem.setEnabled(false);

        Composite canvas = new Composite(this, SWT.NONE);
        canvas.setLayoutData(newData().grab(true, true).build());
        // The factory returns a generic widget, cast here because the viewer needs a Table.
        Table table = (Table) WidgetFactory.listTable.createWidget(canvas);

        owner.unitsTable = new CheckboxTableViewer(table);
        // The provider supplies each row's checkbox state, while the listener below writes user
        // clicks back to the unit.
        owner.unitsTable.setCheckStateProvider(new CheckStateProvider(this, owner));
        owner.unitsTable.addCheckStateListener(
            event -> {
                ((ImportUnit) event.getElement()).setIncludedInJob(event.getChecked());
                owner.unitsTable.refresh();
                owner.refreshTitle();
            }
        );

        TableColumn sourceColumn = new TableColumn(table, SWT.NONE);
        sourceColumn.setText("Source table / query");
        TableViewerColumn sourceColumnViewer = new TableViewerColumn(owner.unitsTable, sourceColumn);
        sourceColumnViewer.setLabelProvider(
            new TableNameLabelProvider(this, owner)
        );

        TableColumn targetDbColumn = new TableColumn(table, SWT.NONE);
        targetDbColumn.setText("Target database");
        TableViewerColumn targetDbViewer = new TableViewerColumn(owner.unitsTable, targetDbColumn);
        targetDbViewer.setLabelProvider(new FirstValueLabelProvider(this, owner));

        TableColumn targetCollectionColumn = new TableColumn(table, SWT.NONE);
        targetCollectionColumn.setText("Target collection");
        TableViewerColumn targetCollectionViewer = new TableViewerColumn(owner.unitsTable, targetCollectionColumn);
        targetCollectionViewer.setLabelProvider(
            new SecondValueLabelProvider(this, owner)
        );

        TableColumn modeColumn = new TableColumn(table, SWT.NONE);
        modeColumn.setText("Insertion mode");
        TableViewerColumn modeViewer = new TableViewerColumn(owner.unitsTable, modeColumn);
        modeViewer.setLabelProvider(
            new InsertionModeLabelProvider(this, owner)
        );

        // Four equal weights split the width evenly, so an 800-pixel table gives each column 200
        // pixels.
        TableColumnLayout layout = new TableColumnLayout();
        layout.setColumnData(sourceColumn, new ColumnWeightData(1));
        layout.setColumnData(targetDbColumn, new ColumnWeightData(1));
        layout.setColumnData(targetCollectionColumn, new ColumnWeightData(1));
        layout.setColumnData(modeColumn, new ColumnWeightData(1));
        canvas.setLayout(layout);

        // Editing the source column does not change text; its save step opens the owner's mappings
        // instead.
        sourceColumnViewer.setEditingSupport(
            new MappingNameEditingSupport(this, owner.unitsTable, owner)
        );

        targetDbViewer.setEditingSupport(
            new DatabaseNameEditingSupport(this, owner.unitsTable, owner)
        );
        targetCollectionViewer.setEditingSupport(
            new CollectionNameEditingSupport(this, owner.unitsTable, owner)
        );

        modeViewer.setEditingSupport(
            new InsertionModeEditingSupport(this, owner.unitsTable, owner)
        );

        // TableEditorActivation decides which events start a cell edit; the flags let Tab move the
        // editor between columns and let keys start editing.
        TableViewerEditor.create(
            owner.unitsTable, new TableEditorActivation(owner.unitsTable),
            ColumnViewerEditor.TABBING_HORIZONTAL |
                ColumnViewerEditor.KEYBOARD_ACTIVATION
        );

        owner.unitsTable.getTable().setHeaderVisible(true);
        owner.unitsTable.getTable().setLinesVisible(false);
        ColumnViewerToolTipSupport.enableFor(owner.unitsTable);

        // The input must be a List; it is converted to an array each time the viewer asks for
        // elements.
        owner.unitsTable.setContentProvider((IStructuredContentProvider) inputElement -> ((List) inputElement).toArray());
        // The table is bound to the job's own import unit list, so changes to that list show after
        // the next refresh.
        owner.unitsTable.setInput(owner.job.getImportUnits());

        Table tableControl = owner.unitsTable.getTable();
        // The menu's items are rebuilt by UnitMenuListener each time it is shown.
        Menu menu = new Menu(tableControl);
        tableControl.setMenu(menu);
        menu.addMenuListener(
            new UnitMenuListener(this, owner, menu)
        );

        // Both buttons track the selection: an empty selection disables them, any selected unit
        // enables them.
        owner.unitsTable.addSelectionChangedListener(
            event -> {
                item.setEnabled(!owner.selectedUnits().isEmpty());
                removeItem.setEnabled(!owner.selectedUnits().isEmpty());
            }
        );

        // DeleteKeyListener gets keyboard events from the table control itself, not from the
        // viewer.
        owner.unitsTable.getTable().addKeyListener(
            new DeleteKeyListener(this, owner)
        );

        // The tutorial is shown only while the migration-instructions property is false.
        if (!AppProperties.getInstance().isMigrationFromSqlInstructions()) {
            owner.showTutorial();
        }

        // Drag and drop is added last because it attaches to unitsTable, which must already exist.
        addDragAndDropSupport();
    }

    private void addDragAndDropSupport() {
        // Only text transfer with move operations is accepted; TableDragSource and
        // TableDropAdapter supply and take the data on the same table.
        Transfer[] types = new Transfer[]{TextTransfer.getInstance()};
        owner.unitsTable.addDragSupport(
            DND.DROP_MOVE,
            types,
            new TableDragSource(this)
        );

        DropTargetListener dragListener = new TableDropAdapter(this, owner.unitsTable);
        owner.unitsTable.addDropSupport(DND.DROP_MOVE, types, dragListener);
    }

    @Override
    public final State getState() {
        // Every call wraps this panel in a new MainTab2 state object.
        return new MainTab2(this);
    }
}
