/*
 * Table editor for a list of JsonImportEntry rows, with columns for source, target database,
 * target collection and insertion mode. Entries are changed in place, either by cell editors in
 * the last three columns or by a context menu that sets one value on every selected row. In-cell
 * edits and menu mode changes run onChange after each row is updated, and the DEL key runs
 * onDelete. refresh, selectMatching and getSelectedIndices let the owner redraw after changing the
 * list, and read or set the selection.
 */
package t3.utils.export.collectionimport;

import com.google.common.primitives.Ints;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import t3.utils.export.InsertionMode;
import app.utils.gui.TableEditorActivation;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TableFactory;

public class JsonImportPanel extends Composite {

    /**
     * These are package-private so the editing supports and the menu and key listeners can reach
     * the viewer, the table and the two callbacks.
     */
    final TableViewer viewer;
    final Table table;
    final Runnable onChange;
    final Runnable onDelete;

    private final TableViewerColumn sourceColumn;
    private final TableViewerColumn databaseColumn;
    private final TableViewerColumn collectionColumn;
    private final TableViewerColumn modeColumn;
    private final TableViewerColumn placeholderColumn;
    /**
     * Kept so the context menu's mode items can reuse setMode and act exactly like an in-cell
     * edit.
     */
    private InsertionModeEditingSupport modeEditing;

    public JsonImportPanel(final Composite parent, final List list, final Runnable onChange,
            final Runnable onDelete) {
        super(parent, SWT.NONE);
        this.setLayout(LayoutBuilder.create().build());
        this.onChange = onChange;
        this.onDelete = onDelete;
        table = TableFactory.DEFAULT.create(this);
        table.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        viewer = new TableViewer(table);
        // Editors open through TableEditorActivation, Tab moves to the same column in the next
        // row, and editing can also start from the keyboard.
        final TableEditorActivation activationStrategy = new TableEditorActivation(this.viewer);
        TableViewerEditor.create(this.viewer, activationStrategy, ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
        this.sourceColumn = new TableViewerColumn(this.viewer, SWT.LEFT);
        this.sourceColumn.setLabelProvider(new JsonSourceLabelProvider());
        this.sourceColumn.getColumn().setText("JSON Source");
        this.sourceColumn.getColumn().setWidth(250);
        // Tooltip support applies to the whole viewer. Each column's label provider then supplies
        // the tooltip text for its own cells.
        ColumnViewerToolTipSupport.enableFor(this.sourceColumn.getViewer());
        this.databaseColumn = new TableViewerColumn(this.viewer, SWT.LEFT);
        this.databaseColumn.setLabelProvider(new DatabaseLabelProvider());
        this.databaseColumn.setEditingSupport(new DatabaseEditingSupport(this));
        this.databaseColumn.getColumn().setText("Target Database");
        this.databaseColumn.getColumn().setWidth(150);
        ColumnViewerToolTipSupport.enableFor(this.databaseColumn.getViewer());
        this.collectionColumn = new TableViewerColumn(this.viewer, SWT.LEFT);
        this.collectionColumn.setLabelProvider(new CollectionLabelProvider());
        this.collectionColumn.setEditingSupport(new CollectionEditingSupport(this));
        this.collectionColumn.getColumn().setText("Target Collection");
        this.collectionColumn.getColumn().setWidth(150);
        ColumnViewerToolTipSupport.enableFor(this.collectionColumn.getViewer());
        this.modeColumn = new TableViewerColumn(this.viewer, SWT.LEFT);
        this.modeColumn.setLabelProvider(new InsertionModeLabelProvider());
        this.modeEditing = new InsertionModeEditingSupport(this);
        this.modeColumn.setEditingSupport(this.modeEditing);
        this.modeColumn.getColumn().setText("Insertion mode");
        this.modeColumn.getColumn().setWidth(300);
        ColumnViewerToolTipSupport.enableFor(this.modeColumn.getViewer());
        this.placeholderColumn = null;
        // EntryContentProvider turns the list into the table's rows.
        this.viewer.setContentProvider(new EntryContentProvider());
        this.viewer.setInput(list);
        this.createContextMenu();
        this.hookListeners();
        this.table.pack();
    }

    /**
     * Context menu acting on all selected rows; the mode item is a cascade with a submenu.
     */
    private void createContextMenu() {
        final Menu menu = new Menu(this.table);
        final MenuItem setDbItem = new MenuItem(menu, SWT.NONE);
        setDbItem.setText("Set Target Database...");
        setDbItem.addSelectionListener(new SetDatabaseListener(this));
        final MenuItem setColItem = new MenuItem(menu, SWT.NONE);
        setColItem.setText("Set Target Collection...");
        setColItem.addSelectionListener(new SetCollectionListener(this));
        final MenuItem setModeParentItem = new MenuItem(menu, SWT.CASCADE);
        setModeParentItem.setText("Set Insertion Mode...");
        final Menu modeMenu = new Menu(menu);
        // The submenu gets one item per InsertionMode constant, labelled the same way as the mode
        // column's cells.
        for (final InsertionMode mode : InsertionMode.values()) {
            final MenuItem modeItem = new MenuItem(modeMenu, SWT.NONE);
            modeItem.setText(mode.toLongDescription());
            this.addModeItem(modeItem, mode);
            if (mode == InsertionMode.OVERWRITE_EXISTING) {
                modeItem.setSelection(true);
            }
        }
        setModeParentItem.setMenu(modeMenu);
        this.table.setMenu(menu);
    }

    /**
     * Attaches to each submenu item a listener bound to one mode. A selected row whose data is not
     * a JsonImportEntry is logged and skipped. Every other row goes through setMode, so it is
     * redrawn and onChange runs once for each updated row.
     */
    private void addModeItem(final MenuItem item, final InsertionMode mode) {
        // Apply the mode to every selected row
        item.addListener(SWT.Selection, event -> {
            final TableItem[] selection = this.table.getSelection();
            for (final TableItem tableItem : selection) {
                final Object data = tableItem.getData();
                if (!(data instanceof JsonImportEntry)) {
                    Logger.warn(
                            "data of selected TableItem is not an instance of JSONImportTableEntry\ndata: %s\tdata class: %s",
                            data, data.getClass());
                } else {
                    this.modeEditing.setMode(data, mode);
                }
            }
        });
    }

    private void hookListeners() {
        // No context menu without a selection
        this.table.addListener(SWT.MenuDetect, (final Event event) -> {
            if (this.table.getSelectionCount() == 0) {
                event.doit = false;
            }
        });
        this.table.addKeyListener(new DeleteKeyListener(this));
    }

    /**
     * Re-reads the input list and redraws all rows. Call it after the owner adds, removes or
     * reorders entries outside the panel.
     */
    public void refresh() {
        this.viewer.refresh();
    }

    /**
     * Replaces the selection with the rows whose entry passes the predicate; if none match, the
     * selection becomes empty. Each row's data is cast to JsonImportEntry, so any other data would
     * throw ClassCastException.
     */
    public void selectMatching(final Predicate predicate) {
        this.table.setSelection(Arrays.stream(this.table.getItems())
                .filter(item -> predicate.test((JsonImportEntry) item.getData()))
                .collect(Collectors.toList()).toArray(new TableItem[0]));
    }

    /**
     * Ints.asList wraps the int array of selected row indices as a List of Integer; with no
     * selection the list is empty.
     */
    public List getSelectedIndices() {
        return Ints.asList(this.table.getSelectionIndices());
    }
}
