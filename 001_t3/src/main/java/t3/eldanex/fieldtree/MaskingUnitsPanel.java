/*
 * Builds the body of the masking page from top to bottom: a row with a connection label and a
 * popup picker, a separator, a bold title with a description, and a checkbox table whose rows are
 * the job's units. All state is shared through page: the panel writes page.sourceAction and
 * page.unitTable, reads page.job and the toolbar items, and routes checkbox toggles,
 * double-clicks, drags and menu actions back to page methods or helper classes. Order matters: the
 * picker is created and applied before the table, and the table is created before the listeners
 * that use it.
 */
package t3.eldanex.fieldtree;

import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.appprops.AppProperties;
import t3.utils.state.State;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.al.tabs.ComposablePanel;
import t3.utils.gui.picker.PopupBox;

/**
 * Panel listing the data masking units of a DataMaskingTab, with the source connection picker
 * above the table. It fills page.sourceAction and page.unitTable, so the page must not use them
 * before this constructor runs.
 */
public final class MaskingUnitsPanel extends ComposablePanel {
    /**
     * Owning page, shared with every provider and listener built here, which reach the table, the
     * job and the toolbar through it.
     */
    final DataMaskingTab page;

    /**
     * Units currently being dragged from this table, set by the drag source when a drag starts and
     * cleared to null when it finishes.
     */
    List draggedUnits;

    public MaskingUnitsPanel(DataMaskingTab page, Composite parent) {
        super(parent, SWT.NONE);

        this.page = page;

        // Create main layout
        setLayout(LayoutBuilder.swtDefaults().create());

        // Title and source selection
        Composite topPanel = new Composite(this, SWT.NONE);
        // Two columns put the connection label and the picker box on the same row.
        topPanel.setLayout(LayoutBuilder.fillDefaults().numColumns(2).margins(5, 0).create());

        topPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).create());

        // Source connection selector
        Label connectionLabel = new Label(topPanel, SWT.NONE);
        connectionLabel.setText("Source Connection: ");

        // The picker starts from the source connection id saved in the job.
        page.sourceAction = new SourceConnectionField(this, page.job.getSourceConnectionId(), null, null, page);
        new PopupBox(topPanel, page.sourceAction);

        // When that id resolves to a connection, the page switches to it right away rather than
        // waiting for the user to pick one.
        if (page.sourceAction.getSelectedConnection() != null) {
            page.setConnection(page.sourceAction.getSelectedConnection());
        }

        // Separator Label
        Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).create());

        // Units section header
        Composite unitsPanel = new Composite(this, SWT.NONE);
        unitsPanel.setLayout(LayoutBuilder.fillDefaults().margins(5, 0).create());

        unitsPanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        // Units section - Header Area with Title and Description
        Label unitsTitle = new Label(unitsPanel, SWT.NONE);
        unitsTitle.setText("Data Masking Units");
        unitsTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // Units section - Description text
        Label unitsDescription = new Label(unitsPanel, SWT.NONE);
        unitsDescription.setText("Add or edit units from the toolbar, or drag and drop collections from the connection tree");

        // Table container
        Composite tableContainer = new Composite(this, SWT.NONE);
        // Grabbing space in both directions gives the table all the room left below the header.
        tableContainer.setLayoutData(LayoutDataBuilder.fillDefaults().hint(0, 0).grab(true, true).create());

        tableContainer.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());

        // Create the data masking units table
        buildTable(tableContainer);

        // Add callback listener - onSelectionChanged
        page.unitTable.addSelectionChangedListener(e -> {
            // This listener is registered after buildTable, which creates page.unitTable. Edit and
            // remove are enabled only while at least one unit is selected.
            boolean hasSelection = !page.getSelectedUnits().isEmpty();

            page.editItem.setEnabled(hasSelection);

            page.removeItem.setEnabled(hasSelection);
        });

        // Show instructions if needed
        if (!AppProperties.getInstance().isDataMaskingInstructions()) {
            // The tutorial opens whenever the data masking instructions setting is false.
            page.showTutorial();
        }
    }

    /**
     * Builds the unit table on page.unitTable. Columns need a TableColumnLayout on the
     * container, so the container must hold only this table.
     */
    private void buildTable(Composite container) {
        // Create table
        Table table = (Table) WidgetFactory.listTable.create(container);
        // The viewer is stored on the page before anything else in this method, because every
        // provider and listener below reads page.unitTable.
        page.unitTable = new CheckboxTableViewer(table);

        page.unitTable.setCheckStateProvider(new UnitCheckStateProvider(this));

        // Ticking a box first updates the unit, then refreshes the table so the label providers
        // redraw its greyed state, and then reports the job change to the page.
        page.unitTable.addCheckStateListener(e -> {
            Object elem = e.getElement();
            if (elem instanceof MaskingUnit) {
                ((MaskingUnit) elem).setIncluded(e.getChecked());

                page.unitTable.refresh();

                page.onChanged(page.job);
            }
        });

        // Create columns, renderers

        // Enabled column
        TableColumn enabledColumn = new TableColumn(table, SWT.NONE);
        enabledColumn.setText("Enabled");
        new TableViewerColumn(page.unitTable, enabledColumn).setLabelProvider(new EnabledLabelProvider(this));

        // Unit # column
        TableColumn unitColumn = new TableColumn(table, SWT.NONE);
        unitColumn.setText("Unit #");
        new TableViewerColumn(page.unitTable, unitColumn).setLabelProvider(new UnitNumberLabelProvider(this));

        // Source database column
        TableColumn sourceDatabaseColumn = new TableColumn(table, SWT.NONE);
        sourceDatabaseColumn.setText("Source database");
        new TableViewerColumn(page.unitTable, sourceDatabaseColumn).setLabelProvider(new SourceDatabaseLabelProvider(this));

        // Source collection column
        TableColumn sourceCollectionColumn = new TableColumn(table, SWT.NONE);
        sourceCollectionColumn.setText("Source collection");
        new TableViewerColumn(page.unitTable, sourceCollectionColumn).setLabelProvider(new SourceCollectionLabelProvider(this));

        // Target database column
        TableColumn targetDatabaseColumn = new TableColumn(table, SWT.NONE);
        targetDatabaseColumn.setText("Target database");
        new TableViewerColumn(page.unitTable, targetDatabaseColumn).setLabelProvider(new TargetDatabaseLabelProvider(this));

        // Target collection column
        TableColumn targetCollectionColumn = new TableColumn(table, SWT.NONE);
        targetCollectionColumn.setText("Target collection");
        new TableViewerColumn(page.unitTable, targetCollectionColumn).setLabelProvider(new TargetCollectionLabelProvider(this));

        // Configuration summary column
        TableColumn summaryColumn = new TableColumn(table, SWT.NONE);
        summaryColumn.setText("Configuration Summary");
        new TableViewerColumn(page.unitTable, summaryColumn).setLabelProvider(new ConfigSummaryLabelProvider(this));

        TableColumnLayout columnLayout = new TableColumnLayout();

        // Weights are shares of the table width. They total 3+3+7*5 = 41, so on an 820-pixel table
        // the first two columns get 60 pixels each and the other five get 140 each.
        columnLayout.setColumnData(enabledColumn, new ColumnWeightData(3));

        columnLayout.setColumnData(unitColumn, new ColumnWeightData(3));

        columnLayout.setColumnData(sourceDatabaseColumn, new ColumnWeightData(7));

        columnLayout.setColumnData(sourceCollectionColumn, new ColumnWeightData(7));

        columnLayout.setColumnData(targetDatabaseColumn, new ColumnWeightData(7));

        columnLayout.setColumnData(targetCollectionColumn, new ColumnWeightData(7));

        columnLayout.setColumnData(summaryColumn, new ColumnWeightData(7));

        // This is set only after every column has its weight, and it replaces the layout the
        // constructor gave the container.
        container.setLayout(columnLayout);

        // Table setup
        page.unitTable.getTable().setHeaderVisible(true);

        page.unitTable.getTable().setLinesVisible(false);

        // Callback listeners
        page.unitTable.addDoubleClickListener(event -> page.editSelectedUnits());

        // The input must be a List of units. The provider turns it into an array on each refresh,
        // so later changes to that list appear only after a refresh.
        page.unitTable.setContentProvider((IStructuredContentProvider) inputElement -> ((List<MaskingUnit>) inputElement).toArray());

        // The job's own unit list is the input, so both row order and the Unit # column follow
        // that list.
        page.unitTable.setInput(page.job.getUnits());

        // Drag and drop
        addDragAndDrop();

        // Context menu
        createContextMenu();
    }

    private void createContextMenu() {
        Table table = page.unitTable.getTable();

        // Each table gets one menu, which UnitsMenuListener refills every time it opens.
        Menu menu = new Menu(table);

        table.setMenu(menu);

        // Callback Listener: menuShown
        menu.addMenuListener(new UnitsMenuListener(this, menu));
    }

    private void addDragAndDrop() {
        Transfer[] transfers = new Transfer[] { TextTransfer.getInstance() };

        // The table is both a drag source and a drop target, using move operations and text
        // transfer only.
        page.unitTable.addDragSupport(DND.DROP_MOVE, transfers, new UnitsDragSource(this));

        page.unitTable.addDropSupport(DND.DROP_MOVE, transfers, new UnitDropListener(this, page.unitTable));
    }

    @Override
    public State getState() {
        // Each call returns a new state object tied to this panel.
        return new DataMaskingTabItem(this);
    }
}
