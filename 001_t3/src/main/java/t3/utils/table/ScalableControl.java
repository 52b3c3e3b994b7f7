/*
 * Wraps a JFace TableViewer around an SWT Table and keeps an ordered list of GridColumn models,
 * creating their SWT columns lazily: setItems rebuilds up to maxColumns of them, and showColumn
 * creates the rest on demand. Viewer selection and raw table events become TableListener and
 * ColumnListener calls, and a focused column is tracked next to the row selection. Column widths
 * are read from a bound PropertyStore when it holds one, and user resizes are written back to it.
 * MeasureItem, EraseItem and PaintItem listeners draw the cell text, image and focus rectangle
 * unless native drawing is on.
 */
package t3.utils.table;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.appprops.PropertyStore;
import t3.utils.viewer.CellEditorProvider;

/**
 * A grid of rows in columns on an SWT table. Each row is one element of the list given to
 * {@link #setItems}; each column gets its cells from its label provider and is edited through its
 * editor provider. Unless native drawing is turned on, the cell text is drawn by the grid itself;
 * a multi-line grid shows every line of a cell while expanded and the first line while collapsed.
 */
public class ScalableControl extends Composite implements GridTable, ColumnTableView {

    /**
     * Filled with GridColumn.getName, so a column named "age" is stored under "column.age.width",
     * and columns with the same name share one stored width.
     */
    private static final String WIDTH_KEY = "column.%s.width";

    private final Table table;
    private final TableViewer viewer;
    private final boolean multiLine;
    private final boolean fitLastColumn;
    private final List<TableListener> listeners = new ArrayList<>();
    /**
     * Only the first shownColumns models have an SWT column (their column field is non-null); the
     * models after them have none until showColumn reaches them.
     */
    private List<GridColumn> columns = new ArrayList<>();
    private int shownColumns;
    /**
     * Integer.MAX_VALUE means no limit; setMaxColumns maps 0 and negative values to it.
     */
    private int maxColumns = Integer.MAX_VALUE;
    /**
     * May be null, for example before any cell is clicked or after setItems drops the column.
     */
    private GridColumn focusedColumn;
    private boolean nativeDraw;
    private boolean expanded = true;
    private boolean multiSelect = true;
    /**
     * True only while a TableViewerColumn is being constructed, so the Resize events that
     * construction causes are not saved as user widths.
     */
    private boolean makingColumn;
    private PropertyStore settings;

    public static ScalableControl create(Composite parent, int style, boolean multiLine) {
        return create(parent, style, multiLine, false);
    }

    /**
     * @param fitLastColumn whether the last column is widened to fill the grid
     */
    public static ScalableControl create(Composite parent, int style, boolean multiLine, boolean fitLastColumn) {
        return new ScalableControl(parent, style, multiLine, fitLastColumn);
    }

    protected ScalableControl(Composite parent, int style, boolean multiLine, boolean fitLastColumn) {
        super(parent, style);
        this.multiLine = multiLine;
        this.fitLastColumn = fitLastColumn;
        setLayout(new FillLayout());
        // The table is always created with SWT.MULTI; single selection is enforced in the
        // selection listener below. The style parameter applies only to the enclosing composite.
        table = new Table(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        // the column headers show unless a user hides them
        table.setHeaderVisible(true);
        viewer = new TableViewer(table);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        ColumnViewerToolTipSupport.enableFor(viewer);

        viewer.addSelectionChangedListener(e -> {
            List rows = viewer.getStructuredSelection().toList();
            // With multi-select off, a selection of several rows is narrowed to its first row and
            // the listeners are skipped; the re-selection runs this listener again, so they see
            // only the single row.
            if (!multiSelect && rows.size() > 1) {
                viewer.setSelection(new StructuredSelection(rows.get(0)));
                return;
            }
            TableSelection selection = getTableSelection();
            // Iterates over a copy, so a listener that adds another listener while being notified
            // does not break the loop.
            new ArrayList<>(listeners).forEach(l -> l.selectionChanged(selection));
        });
        // DefaultSelection (a double-click or Enter) is reported to the listeners as an
        // activation, not as a selection change.
        table.addListener(SWT.DefaultSelection, e -> {
            TableSelection selection = getTableSelection();
            new ArrayList<>(listeners).forEach(l -> l.itemActivated(selection));
        });
        table.addListener(SWT.MouseDown, this::onMouseDown);
        table.addListener(SWT.KeyDown, this::onKeyDown);
        table.addListener(SWT.MenuDetect, this::onMenuDetect);
        table.addListener(SWT.Resize, e -> fitLastColumn());
        table.addListener(SWT.MeasureItem, this::measureItem);
        table.addListener(SWT.EraseItem, e -> {
            if (!nativeDraw) {
                // Clearing FOREGROUND stops the platform from drawing the cell text and image,
                // which paintItem then draws; the background and selection highlight are still
                // drawn natively.
                e.detail &= ~SWT.FOREGROUND;
            }
        });
        table.addListener(SWT.PaintItem, this::paintItem);
    }

    public Table getTable() {
        return table;
    }

    public TableViewer getViewer() {
        return viewer;
    }

    /** With native drawing on, cells are drawn by the platform and painters skip them. */
    public void setNativeDraw(boolean nativeDraw) {
        this.nativeDraw = nativeDraw;
        // Redraws so the rows already visible switch to the new drawing mode.
        table.redraw();
    }

    public boolean shouldSkipPaint() {
        return nativeDraw;
    }

    void setMaxColumns(int maxColumns) {
        // For example, 0 becomes Integer.MAX_VALUE, so setItems creates every column at once.
        this.maxColumns = maxColumns > 0 ? maxColumns : Integer.MAX_VALUE;
    }

    void setMultiSelectEnabled(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /** Multi-line cells show all their lines (true) or the first one only. */
    void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Refreshes so the visible cells are drawn again in the new mode; cellText and measureItem
        // both read this flag.
        viewer.refresh();
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        table.setHeaderVisible(visible);
    }

    @Override
    public void setLinesVisible(boolean visible) {
        table.setLinesVisible(visible);
    }

    @Override
    public void addTableListener(TableListener listener) {
        listeners.add(listener);
    }

    @Override
    public void addResultListener(TableListener listener) {
        addTableListener(listener);
    }

    public void setListener(TableListener listener) {
        addTableListener(listener);
    }

    @Override
    public void setContent(List rows, List<? extends GridColumn> columns) {
        setItems(rows, columns);
    }

    public void setContents(List rows, List<? extends GridColumn> columns) {
        setItems(rows, columns);
    }

    @Override
    public void setItems(List rows, List<? extends GridColumn> newColumns) {
        // Painting is suspended while the columns are disposed and rebuilt, and the finally block
        // turns it back on even if creating a column throws.
        table.setRedraw(false);
        try {
            for (TableColumn column : table.getColumns()) {
                column.dispose();
            }
            for (GridColumn column : columns) {
                // Detaches the old models, so their getColumn returns null and their getWidth
                // falls back to the stored model width.
                column.column = null;
            }
            // The column list is copied, but the rows list is passed to the viewer as is, so later
            // changes to it show after a refresh.
            columns = new ArrayList<>(newColumns);
            if (!columns.contains(focusedColumn)) {
                focusedColumn = null;
            }
            shownColumns = 0;
            // For example, 10 columns with maxColumns 4 creates indexes 0 to 3 and leaves
            // shownColumns at 4; showColumn creates the remaining six when they are needed.
            while (shownColumns < Math.min(columns.size(), maxColumns)) {
                createColumn(columns.get(shownColumns++));
            }
            viewer.setInput(rows);
        } finally {
            table.setRedraw(true);
        }
        fitLastColumn();
    }

    public List<GridColumn> getColumns() {
        // Returns a copy, so callers cannot change the model list or the shownColumns prefix
        // behind the grid's back.
        return new ArrayList<>(columns);
    }

    /** Makes the column at the index shown (creating the columns up to it) and scrolls to it. */
    public void showColumn(int index) {
        if (index < 0 || index >= columns.size()) {
            return;
        }
        // For example, with shownColumns 4 and index 6, columns 4, 5 and 6 are created and
        // shownColumns becomes 7; the refresh then fills the new columns for rows already shown.
        if (index >= shownColumns) {
            table.setRedraw(false);
            try {
                while (shownColumns <= index) {
                    createColumn(columns.get(shownColumns++));
                }
                viewer.refresh();
            } finally {
                table.setRedraw(true);
            }
        }
        // Scrolls the table horizontally until this column is visible.
        table.showColumn(columns.get(index).column);
    }

    /** Sets a shown column's width to that of its header and cells. */
    void packColumn(int index) {
        // Indexes of columns not yet created are ignored, which is why GridViewer.showColumn calls
        // showColumn before packColumn.
        if (index >= 0 && index < shownColumns) {
            columns.get(index).column.pack();
        }
    }

    private void createColumn(GridColumn column) {
        // The flag wraps only the constructor; Resize events that the construction fires on
        // columns already present hit the guard in the listener below.
        makingColumn = true;
        TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.LEFT);
        makingColumn = false;
        TableColumn tc = viewerColumn.getColumn();
        tc.setText(column.getText());
        // A width found in the bound store takes precedence over the model's own width.
        tc.setWidth(storedWidth(column));
        column.column = tc;
        viewerColumn.setLabelProvider(column.getLabelProvider());
        // Editing support is attached when either a guard or a provider is set, but
        // ColumnEditing.canEdit still refuses every cell while there is no provider.
        if (column.getEditGuard() != null || column.getEditorProvider() != null) {
            viewerColumn.setEditingSupport(new ColumnEditing(column));
        }
        tc.addListener(SWT.Selection, e -> new ArrayList<>(column.listeners).forEach(l -> l.columnClicked(column)));
        tc.addListener(SWT.Resize, e -> {
            // the room the platform gives a column while the next is made, or the last column stretched to fill
            // the grid (by the platform or fitLastColumn), is no user's width
            if (makingColumn || tc == table.getColumn(table.getColumnCount() - 1) && tc.getWidth() <= lastColumnRoom()) {
                return;
            }
            if (settings != null) {
                // The width is stored as a decimal string under the name-based key, and
                // storedWidth parses it back.
                settings.put(String.format(WIDTH_KEY, column.getName()), String.valueOf(tc.getWidth()));
            }
            new ArrayList<>(column.listeners).forEach(l -> l.columnResized(column, tc.getWidth()));
        });
    }

    private int storedWidth(GridColumn column) {
        if (settings != null) {
            String stored = settings.get(String.format(WIDTH_KEY, column.getName()));
            if (stored != null) {
                try {
                    // A stored value that is not a number is ignored, and the model's width is
                    // used instead.
                    return Integer.parseInt(stored);
                } catch (NumberFormatException e) {
                    // falls back to the column's own width
                }
            }
        }
        return column.getWidth();
    }

    @Override
    public void bindSettings(PropertyStore store) {
        this.settings = store;
        // Only columns already created are resized here; columns created later read the store in
        // createColumn. Each setWidth fires the Resize listener, which writes the same width back.
        for (GridColumn column : columns) {
            if (column.column != null) {
                column.column.setWidth(storedWidth(column));
            }
        }
    }

    private void fitLastColumn() {
        // Does nothing when fitting is off or no SWT column exists; the second test also keeps
        // getColumn from being called with -1.
        if (!fitLastColumn || shownColumns == 0) {
            return;
        }
        int rest = lastColumnRoom();
        TableColumn last = table.getColumn(table.getColumnCount() - 1);
        // Only widens the last column: one the user made wider than the room left is never shrunk
        // to fit.
        if (rest > last.getWidth()) {
            last.setWidth(rest);
        }
    }

    /** The width left in the grid for the last column after the others. */
    private int lastColumnRoom() {
        TableColumn[] shown = table.getColumns();
        int others = 0;
        for (int i = 0; i < shown.length - 1; i++) {
            others += shown[i].getWidth();
        }
        // For example, a client width of 800 with other columns of 200 and 300 leaves 300; the
        // result is negative when the other columns already overflow the grid.
        return table.getClientArea().width - others;
    }

    @Override
    public TableSelection getTableSelection() {
        // The focused column may be null; the row list comes straight from the viewer selection.
        return new TableSelection(viewer.getStructuredSelection().toList(), focusedColumn);
    }

    @Override
    public void setTableSelection(TableSelection selection) {
        setSelection(selection);
    }

    /** Selects the rows; a selection without a column keeps the focused column. */
    public void setSelection(TableSelection selection) {
        // Unlike setFocusedColumn, this changes the focused column without calling focusChanged or
        // redrawing; the true argument below makes the viewer reveal the selected rows.
        selection.getFocusedItem().ifPresent(column -> focusedColumn = column);
        viewer.setSelection(new StructuredSelection(selection.toList()), true);
        if (focusedColumn != null) {
            // Creates the focused column if it is not shown yet, and scrolls to it.
            showColumn(columns.indexOf(focusedColumn));
        }
    }

    public void clearSelection() {
        viewer.setSelection(StructuredSelection.EMPTY);
    }

    /** Reads every row anew from the list given to setItems. */
    public void clear() {
        viewer.refresh();
    }

    public void refreshRow(Object row) {
        if (row != null) {
            // Passing null properties relabels every column of that row.
            viewer.update(row, null);
        }
    }

    @Override
    public void notifyEdited(Object row) {
        refreshRow(row);
        // The row is relabeled before the listeners run, so they see the table already showing the
        // edited values.
        new ArrayList<>(listeners).forEach(l -> l.itemEdited(row));
    }

    public void addDragSource(int operations, Transfer[] transfers, DragSourceListener listener) {
        DragSource source = new DragSource(table, operations);
        source.setTransfer(transfers);
        source.addDragListener(listener);
    }

    @Override
    public boolean setFocus() {
        return !table.isDisposed() && table.setFocus();
    }

    private void setFocusedColumn(GridColumn column) {
        // A null column or the current one changes nothing; otherwise the listeners are told and
        // the table is redrawn so the focus rectangle moves.
        if (column != null && column != focusedColumn) {
            focusedColumn = column;
            TableSelection selection = getTableSelection();
            new ArrayList<>(listeners).forEach(l -> l.focusChanged(selection));
            table.redraw();
        }
    }

    private GridColumn columnAt(int swtIndex) {
        for (GridColumn column : columns) {
            // table.indexOf gives the creation index, which is also the models' list order, so a
            // column dragged to another position keeps its index.
            if (column.column != null && table.indexOf(column.column) == swtIndex) {
                return column;
            }
        }
        return null;
    }

    private void onMouseDown(Event e) {
        ViewerCell cell = viewer.getCell(new Point(e.x, e.y));
        // getCell returns null for a press outside any cell, such as in the empty area below the
        // last row.
        if (cell == null) {
            return;
        }
        GridColumn column = columnAt(cell.getColumnIndex());
        // A null column is ignored by setFocusedColumn, so the previous focused column stays.
        setFocusedColumn(column);
        if (column != null) {
            Object row = cell.getElement();
            new ArrayList<>(column.listeners).forEach(l -> l.cellClicked(column, row, e));
        }
    }

    private void onKeyDown(Event e) {
        if ((e.keyCode != SWT.ARROW_LEFT && e.keyCode != SWT.ARROW_RIGHT) || focusedColumn == null) {
            return;
        }
        // For example, focused index 2 with ARROW_RIGHT gives 3; at the first column with
        // ARROW_LEFT or the last with ARROW_RIGHT nothing changes and the key goes on to the
        // table.
        int index = columns.indexOf(focusedColumn) + (e.keyCode == SWT.ARROW_LEFT ? -1 : 1);
        if (index >= 0 && index < columns.size()) {
            showColumn(index);
            setFocusedColumn(columns.get(index));
            // Consumes the key, so the table does not also scroll horizontally on its own.
            e.doit = false;
        }
    }

    private void onMenuDetect(Event e) {
        // MenuDetect reports display coordinates, which are converted to table coordinates before
        // being compared with the header area.
        Point point = table.toControl(e.x, e.y);
        Rectangle area = table.getClientArea();
        // Only requests inside the visible header band go on; menus requested over the rows are
        // left alone here.
        if (!table.getHeaderVisible() || point.y < area.y || point.y >= area.y + table.getHeaderHeight()) {
            return;
        }
        // The starting x is moved left by the horizontal scroll offset, so the summed widths line
        // up with where the headers appear on screen.
        int x = area.x - (table.getHorizontalBar() != null ? table.getHorizontalBar().getSelection() : 0);
        // Walks the columns in display order, adding up widths until the point falls inside one;
        // getColumnOrder yields creation indexes, the same kind that columnAt expects.
        for (int index : table.getColumnOrder()) {
            TableColumn tc = table.getColumn(index);
            if (point.x >= x && point.x < x + tc.getWidth()) {
                GridColumn column = columnAt(index);
                if (column != null) {
                    new ArrayList<>(column.listeners).forEach(l -> l.headerMenuRequested(column, e));
                }
                return;
            }
            x += tc.getWidth();
        }
    }

    private String cellText(TableItem item, int index) {
        String text = item.getText(index);
        if (!multiLine) {
            return text;
        }
        int lineEnd = text.indexOf('\n');
        if (expanded || lineEnd < 0) {
            return text;
        }
        // A collapsed multi-line cell shows its first line plus " ...", so "a\nb" becomes "a ...".
        return text.substring(0, lineEnd) + " ...";
    }

    private void measureItem(Event e) {
        if (!multiLine || !expanded) {
            return;
        }
        TableItem item = (TableItem) e.item;
        e.gc.setFont(item.getFont(e.index));
        // Rows grow only while multi-line and expanded: the height becomes the larger of the
        // platform's height and the text height plus 2 pixels.
        e.height = Math.max(e.height, e.gc.textExtent(item.getText(e.index)).y + 2);
    }

    private void paintItem(Event e) {
        if (nativeDraw) {
            return;
        }
        TableItem item = (TableItem) e.item;
        // Leaves 2 pixels of left padding; an image is centered vertically, and the text starts 2
        // pixels after it.
        int x = e.x + 2;
        Image image = item.getImage(e.index);
        if (image != null) {
            e.gc.drawImage(image, x, e.y + Math.max(0, (e.height - image.getBounds().height) / 2));
            x += image.getBounds().width + 2;
        }
        String text = cellText(item, e.index);
        e.gc.setFont(item.getFont(e.index));
        // The selection text color is used only while the table has focus; otherwise the item's
        // own foreground color is used, even on selected rows.
        if ((e.detail & SWT.SELECTED) != 0 && table.isFocusControl()) {
            e.gc.setForeground(table.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
        } else {
            e.gc.setForeground(item.getForeground(e.index));
        }
        int textHeight = e.gc.textExtent(text).y;
        // The true argument draws the text transparently, so the natively painted background and
        // selection highlight show through.
        e.gc.drawText(text, x, e.y + Math.max(0, (e.height - textHeight) / 2), true);
        GridColumn column = columnAt(e.index);
        // The focus rectangle is drawn only on the focused column of rows that are selected.
        if (column != null && column == focusedColumn && (e.detail & SWT.SELECTED) != 0) {
            e.gc.drawFocus(e.x, e.y, table.getColumn(e.index).getWidth(), e.height);
        }
    }

    /** Edits the cells of a column through its guard and editor provider. */
    private class ColumnEditing extends EditingSupport {
        private final GridColumn column;

        ColumnEditing(GridColumn column) {
            super(viewer);
            this.column = column;
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            CellEditorProvider provider = column.getEditorProvider();
            // A new editor is asked for on each edit, with the table as its parent; with no
            // provider there is no editor.
            return provider == null ? null : provider.createEditor(element, table);
        }

        @Override
        protected boolean canEdit(Object element) {
            // The guard can only veto: after it passes, the provider must exist and allow the edit
            // as well.
            if (column.getEditGuard() != null && !column.getEditGuard().canEdit(element)) {
                return false;
            }
            return column.getEditorProvider() != null && column.getEditorProvider().canEdit(element);
        }

        @Override
        protected Object getValue(Object element) {
            return column.getEditorProvider().getValue(element);
        }

        @Override
        protected void setValue(Object element, Object value) {
            column.getEditorProvider().setValue(element, value);
            // Relabels the edited row so the new value shows at once.
            refreshRow(element);
        }
    }
}
