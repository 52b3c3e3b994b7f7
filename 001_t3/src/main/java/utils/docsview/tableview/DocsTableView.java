/*
 * Shows the documents of a DocsViewModel as a grid with one column per model field, under a filter
 * bar whose options come from the model. The constructor and setModel both go through rebuild. On
 * its first call rebuild creates the filter bar, grid, fonts and grid listeners; on each call it
 * recreates the columns and rows, restores the sort column, restores the selection in a later UI
 * event and fits column widths once. Key presses in the grid are matched against a KeyBindingMap
 * whose guards read a DocsViewState built from the focused field and the selected rows, and
 * unmatched keys go to the host's key handler. Commands that change what is shown, such as
 * stepping into a value, toggling a column flag or adding an extra column, hand a model to the
 * host through showModel. Selected rows can also be dragged as text or copied to the clipboard as
 * CSV or RTF.
 */
package utils.docsview.tableview;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.RTFTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.eldanex.aggregation.RefreshablePipelineView;
import t3.utils.Platform;
import t3.utils.DocumentRenderer;
import t3.utils.SupplierDragSource;
import t3.utils.table.ScalableControl;
import t3.utils.table.GridColumn;
import t3.utils.table.TableSelection;
import t3.utils.table.GridViewer;
import t3.utils.table.ColumnItem;
import t3.utils.listeners.MenuVisibilityListener;
import t3.utils.appprops.AppProperties;
import t3.utils.bson2.DocumentFactory;
import app.utils.gui.FilterBar;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ScrollPosition;
import t3.utils.widgets.SwtHelper;
import t3.utils.json.JsEscaper;
import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.DocsViewState;
import app.utils.docsview.DocumentScope;
import app.utils.docsview.KeyBindingMap;
import app.utils.docsview.SizeLimitMode;
import app.utils.docsview.DocsViewHost;
import app.utils.docsview.FieldName;
import app.utils.docsview.ReadOnlyAware;
import app.utils.docsview.ResultsViewHost;
import app.utils.docsview.TableViewUtil;
import t3.utils.docsview.editors.CellLinkListener;
import app.utils.document.ArrayValue;
import app.utils.document.DocumentCollection;
import app.utils.document.DocumentField;
import app.utils.document.RootDocument;
import app.utils.document.FieldType;

/**
 * Read-only state comes from the actions object. The DocsTableListener side exposes the selected
 * rows, the scroll position, paste handling and the current model.
 */
public final class DocsTableView extends Composite implements ReadOnlyAware, DocsTableListener {

    private static final int MAX_TEXT_LENGTH = 256;

    // width of a hidden column, before display scaling
    private static final int INDENT_WIDTH = 10;

    /**
     * Put in front of the header text of marked fields by createColumns; the trailing space
     * separates the bullet from the escaped field name.
     */
    public static final String BULLET_PREFIX = "\u2022 ";

    /**
     * Passed to ScalableControl.create when the grid is first built, so changing it later has no
     * effect on an existing grid.
     */
    private final boolean multiLine;
    /**
     * When false, fitColumnWidths treats the size limit as OFF and takes widths from the stored
     * table state, whatever the host's size limit mode is.
     */
    private final boolean limitEnabled;

    /**
     * The host receives every new model through showModel, and also supplies the size limit mode
     * and the key handler for keys this view does not bind.
     */
    final DocsViewHost parentView;

    /**
     * Only consulted by rebuild: a rebuild that asks for focus gives it to the grid only while
     * this is true.
     */
    private boolean focusable = true;

    /**
     * Filled by addListener with MenuVisibilityListeners.
     */
    final List listeners = new ArrayList<>();

    /**
     * Null until the first rebuild, which creates it once; later rebuilds reuse the same grid and
     * replace only its columns and items.
     */
    GridViewer table;

    /**
     * Replaced by setModel; column creation, sizing, selection and key contexts all read its view
     * state, so it must be set before rebuild runs.
     */
    DocsViewModel model;
    final ResultsViewHost actions;
    final DocumentRenderer valueFormatter;

    /**
     * When true, each column built by createColumns gets a CellLinkListener for its field.
     */
    private final boolean linkable;

    /**
     * Applied on each rebuild both as the filter bar's visibility and as its layout exclusion.
     */
    private final boolean filterVisible;
    /**
     * Read every time columns are built or an extra column is added, so a changed answer takes
     * effect at the next rebuild.
     */
    private final Supplier<Boolean> hideIdSupplier;
    boolean expanded;

    /**
     * Seeded from the model's view state in the constructor and grown by addExtraColumn, which
     * writes the whole set back into a new view state; the LinkedHashSet keeps insertion order and
     * drops entries equal to ones already present.
     */
    private final Set extraColumns;

    /**
     * Built once in the constructor; the grid's key listener dispatches through it.
     */
    final KeyBindingMap keyBindings;
    /**
     * The columns made by the last rebuild, in model field order minus a left-out id column; a
     * field's position in this list is used as the grid column index.
     */
    private List<GridColumn> columnItems;

    private FilterBar filterBar;
    /**
     * These fonts are derived from the grid's font when the grid is created and are released by
     * disposeFonts.
     */
    private Font italicFont;
    private Font boldFont;
    private Font linkFont;
    /**
     * Cleared by each rebuild and set by fitColumnWidths, so widths are fitted only once per
     * rebuild even if fitColumnWidths is called again.
     */
    private boolean columnsSized;

    /**
     * If set before the grid exists, rebuild attaches it to the new grid; setFocusListener
     * attaches it directly when the grid already exists.
     */
    protected FocusListener focusListener;

    /**
     * Every field is assigned and the key bindings are created before rebuild, because rebuild
     * reads the model, the flags and the host, and the grid's key listener dispatches through
     * keyBindings.
     */
    public DocsTableView(final DocsViewHost parent,
                         final DocsViewModel model,
                         final ResultsViewHost actions,
                         final DocumentRenderer valueFormatter,
                         final boolean linkable,
                         final boolean multiLine,
                         final boolean limitEnabled,
                         final boolean expanded,
                         final boolean filterVisible,
                         final Supplier<Boolean> hideIdSupplier) {
        super(parent, SWT.NONE);
        filterBar = null;
        italicFont = null;
        boldFont = null;
        linkFont = null;
        focusListener = null;
        extraColumns = new LinkedHashSet<>();
        parentView = parent;

        this.model = model;

        this.actions = actions;
        this.valueFormatter = valueFormatter;

        this.linkable = linkable;
        this.multiLine = multiLine;
        this.limitEnabled = limitEnabled;
        this.filterVisible = filterVisible;
        this.expanded = expanded;

        this.hideIdSupplier = hideIdSupplier;
        this.extraColumns.addAll(model.getViewState().getExtraColumns());

        this.keyBindings = this.createKeyBindings();

        // Temporary; rebuild right away replaces it with a one-column grid layout.
        this.setLayout(LayoutBuilder.empty().build());
        // No focus request here, so building the view does not take focus from other controls.
        this.rebuild(false);
    }

    public void setHeaderVisible(final boolean visible) {
        this.table.setHeaderVisible(visible);
    }

    @Override
    public boolean isReadOnly() {
        return this.actions.isReadOnly();
    }

    public void setFocusable(final boolean b) {
        this.focusable = b;
    }

    /**
     * Rebuilds the grid for the new model and requests focus; the result is true in every case.
     */
    public boolean setModel(final DocsViewModel model) {
        this.model = model;
        this.rebuild(true);
        return true;
    }

    /**
     * Creates the filter bar and grid on first use and otherwise reuses them; on each call it sets
     * new columns and items from the model, restores sort and selection, lays out, fits widths and
     * optionally focuses the grid.
     */
    private void rebuild(boolean focus) {
        // One column with no margins or spacing, so the filter bar sits directly above the grid.
        this.setLayout(LayoutBuilder.grid().numColumns(1).equalWidth(false).marginSize(0, 0).spacingSize(0, 0).margins(0, 0, 0, 0).build());
        GridData gdFilterBar;
        // The bar and its layout data are created only once; later rebuilds fetch the existing
        // GridData so its exclude flag can be updated.
        if(this.filterBar == null) {
            // The bar gets a border only when the host view is a RefreshablePipelineView.
            this.filterBar = new FilterBar(this, this.parentView.getHostView() instanceof RefreshablePipelineView ? SWT.BORDER : SWT.NONE);
            gdFilterBar = LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build();
            this.filterBar.setLayoutData(gdFilterBar);
        } else {
            gdFilterBar = (GridData) this.filterBar.getLayoutData();
        }

        // Options are refreshed for each model; picking one hands the model it produces to the
        // host.
        this.filterBar.setOptions(
                this.model.getFilterOptions(),
                new Consumer<DocsViewModel>() {
                    @Override
                    public void accept(final DocsViewModel model) {
                        DocsTableView.this.parentView.showModel(model);
                    }
                });

        // In a GridLayout a hidden control still takes space unless excluded, so exclude and
        // visibility are set together.
        gdFilterBar.exclude = !this.filterVisible;
        this.filterBar.setVisible(this.filterVisible);

        ScalableControl parent = null;
        // The grid, its listeners, drag source, fonts and dispose handler are set up only on the
        // first rebuild.
        if(this.table == null) {
            final ScalableControl scalableTable = ScalableControl.create(this, SWT.NONE, this.multiLine);
            LayoutDataBuilder builder = LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL);
            // In pipeline views the height hint is 0, so the grid's preferred height does not grow
            // with its rows and the grid gets its height from grabbing the free space.
            if (parentView.getHostView() instanceof RefreshablePipelineView)
                builder = builder.hintSize(0, SWT.DEFAULT);
            scalableTable.setLayoutData(builder.grab(true, true).build());

            // The column count for the grid comes from the application properties.
            this.table = GridViewer.create(scalableTable, AppProperties.getInstance().getNumColsDocsView());
            if(this.focusListener != null) {
                this.table.addFocusListener(this.focusListener);
            }

            this.table.setMultiSelectEnabled(true);
            // Header painting is turned on unless the platform is Windows and a custom theme is
            // active.
            if(!Platform.isWindows() || !ThemeManager.instance.isCustomTheme()) {
                    this.table.setHeaderPainted(true);
            }
            this.table.addListener(new SelectionHandler(this));
            this.table.addListener(new FocusRowHandler(this));
            // the view's key bindings get the keys typed in the table
            scalableTable.getTable().addListener(SWT.KeyDown, e -> {
                // Events already cancelled by another listener are not dispatched; when a binding
                // or the host handles the key, doit is cleared so the grid skips its own handling
                // of it.
                if(e.doit && this.dispatchKey(e.keyCode, e.stateMask)) {
                    e.doit = false;
                }
            });

            parent = scalableTable;
            // The supplier runs when a drag starts, so it reflects the selection at that moment;
            // root documents are dragged as their id node and other fields as they are.
            parent.addDragSource(DND.DROP_COPY | DND.DROP_MOVE, new Transfer[] { TextTransfer.getInstance() },
                                 new SupplierDragSource(new Supplier<List<Object>>() {
                                     @Override
                                     public List<Object> get() {
                                         return DocsTableView.this.getSelectedDocumentList().stream().<Object>map(
                                             new Function<DocumentField, Object>() {
                                                 @Override
                                                 public Object apply(final DocumentField input) {
                                                     return (input instanceof RootDocument) ? ((RootDocument) input).getIdNode() : input;
                                                 }
                                             }).collect(Collectors.toList());
                                     }
                                 }));

            // Any earlier fonts are released before new ones are made. The font data is read twice
            // from the grid's font, once for bold and once for italic, so each style change
            // applies to its own copy.
            this.disposeFonts();
            FontData[] boldData = this.table.getFont().getFontData();
            for(final FontData data : boldData) {
                data.setStyle(SWT.BOLD);
            }
            this.boldFont = new Font(this.getDisplay(), boldData);
            FontData[] italicData = this.table.getFont().getFontData();
            for(final FontData data : italicData) {
                data.setStyle(SWT.ITALIC);
            }

            this.italicFont = new Font(this.getDisplay(), italicData);
            this.linkFont = new Font(this.getDisplay(), italicData);

            // Registered once together with the grid.
            this.addDisposeListener(new DisposeHandler(this));
        }
        // Cleared so the fitColumnWidths call below sizes the columns created next.
        this.columnsSized = false;
        this.columnItems = this.createColumns();
        // The grid gets a copy of the model's documents as its rows, together with the new
        // columns.
        this.table.setItems(Lists.newArrayList(this.model.getDocuments()), this.columnItems);
        // If the model has a sort field, the first grid column with that name becomes the sort
        // column with the stored order; the return stops after that first match, and nothing is
        // sorted when there is no sort field.
        this.model.getSortField().ifPresent(new Consumer<DocsField>(){
            @Override
            public void accept(final DocsField column) {
                for(final GridColumn column2 : DocsTableView.this.table.findColumnsByName(column.getName())) {
                    DocsTableView.this.table.setSortColumn(column2, DocsTableView.this.model.getViewState().getSortOrder());
                    return;
                }
            }
        });
        // Restoring the selection is deferred to a later UI event; the disposed check covers a
        // grid closed in between. The model's selection factory rebuilds the selection for this
        // grid, then refreshSelection pushes it back to the status, model and filter bar.
        Display.getCurrent().asyncExec(new Runnable(){
            @Override
            public void run(){
                if(DocsTableView.this.table.isDisposed()) {
                    return;
                }
                DocsTableView.this.table.setSelection(DocsTableView.this.model.getSelectionFactory().create(DocsTableView.this.table));
                DocsTableView.this.refreshSelection();
            }
        });
        // Layout with flushed caches runs before the widths are fitted.
        this.layout(true, true);
        this.fitColumnWidths();
        // Focus is taken only when the caller asks for it and the view allows focus.
        if(focus && this.focusable) {
            this.table.setFocus();
        }
    }


    /**
     * Runs once per rebuild. With the size limit off, each column gets its stored width, or the
     * state's default level indent if its field is hidden. With a limit, each column is shown and
     * widened by 5, except that in compact mode a column wider than the limit is cut to it: with a
     * limit of 200, a width of 120 becomes 125 and 350 becomes 200; outside compact mode 350
     * becomes 355.
     */
    public void fitColumnWidths() {
        if (this.columnsSized) return;
        SizeLimitMode limitMode = this.limitEnabled ? this.parentView.getSizeLimitMode() : SizeLimitMode.OFF;
        // Redraw is off while widths change; the finally block turns it back on even if sizing
        // throws.
        this.setRedraw(false);
        try{
            if(limitMode.isOff()) {
                // without a size limit, widths come from the stored table state
                for(final GridColumn column : (this.columnItems)) {
                    try{
                        // get throws NoSuchElementException when the model has no field with the
                        // column's name; the catch logs it and the column keeps its current width.
                        final DocsField field = this.model.getFieldByName(column.getName()).get();
                        final DocsTableViewState state = this.model.getViewState().getTableState();
                        if(state.isHidden(field)) {
                            column.setWidth(state.defaultLevelIndent);
                        } else {
                            column.setWidth(state.getWidth(field));
                        }
                    } catch(NoSuchElementException e) {
                        Logger.error("No column found on data source for column" + column.getName());
                    }
                }
            } else {
                for(final GridColumn column : (this.columnItems)) {
                    final int index = this.table.indexOfColumn(column);
                    this.table.showColumn(index);
                    final int sizeLimit = limitMode.getSizeLimit();
                    if(!limitMode.isCompact() || column.getWidth() <= sizeLimit) {
                        column.setWidth(column.getWidth() + 5);
                    } else {
                        column.setWidth(sizeLimit);
                    }
                }
            }
            // Set only after every column has been handled; if something other than
            // NoSuchElementException escapes, the flag stays false and the next call sizes again.
            this.columnsSized = true;
        }
        finally{
            this.setRedraw(true);
        }

    }

    public void expandAll() {
        this.table.expandAll();
    }

    public void collapseAll() {
        this.table.collapseAll();
    }

    /**
     * Updates the selection status, stores the grid's current selection in the model and offers
     * the filter options for the focused field, or for null when no column is focused.
     */
    public void refreshSelection() {
        this.actions.updateSelectionStatus();
        this.model.updateSelection(SelectionFactory.create(this.table, this.table.getTableSelection()));
        this.filterBar.setOptions(this.model.getFilterFor(this.getSelectedItem().orElse(null)), new Consumer<DocsViewModel>() {
            @Override
            public void accept(final DocsViewModel t) {
                DocsTableView.this.parentView.showModel(t);
            }
        });
    }

    public void toggleSelectedColumn() {
        final DocsField item = this.getSelectedItem().orElse(null);
        // The position of the column showing the selected field is used as the column index. If
        // no field is selected the index is -1, getItemAt gives no column and the toggle does
        // nothing.
        final int index = this.columnIndexOf(item);
        this.toggleColumnVisibility(this.table.getItemAt(index).orElse(null), item);
    }

    /** The position of the column showing the field among the table's columns, or -1. */
    private int columnIndexOf(final DocsField field) {
        return Iterables.indexOf(this.columnItems, col -> Objects.equals(col.getData(DocsField.class), field));
    }

    /**
     * Does nothing if either argument is null. A hidden field is shown again at its stored width;
     * a visible one is hidden and narrowed to INDENT_WIDTH after display scaling, for example 20
     * at 200% scaling. Re-showing the model then rebuilds the headers, which stay blank for hidden
     * fields.
     */
    public void toggleColumnVisibility(final GridColumn column, final DocsField field) {
        if(field == null || column == null) {
            return;
        }
        final DocsTableViewState state = this.model.getViewState().getTableState();
        if(column != null) {
            if(state.isHidden(field)) {
                state.showField(field);
                column.setWidth(this.model.getViewState().getTableState().getWidth(field));
            } else {
                state.hideField(field);
                column.setWidth(SwtHelper.scaleX(DocsTableView.INDENT_WIDTH));
            }
            this.parentView.showModel(this.model);
        }
    }


    /**
     * Flips the marked state of the field for this model; after the model is re-shown, marked
     * fields get BULLET_PREFIX in their header.
     */
    private void toggleItemFlag(final DocsField field) {
            final DocsTableViewState state = this.model.getViewState().getTableState();
            state.setMarked(this.model, field, !state.isMarked(this.model, field));
            this.parentView.showModel(this.model);
        }

    /**
     * Holds at most one element, the value of the focused column in the first selected row; the
     * drag source reads this list.
     */
    public List<DocumentField> getSelectedDocumentList() {
        final List<DocumentField> list = new ArrayList<>();
        final DocumentField selection = this.getSelectedDocument();
        if(selection != null) {
            list.add(selection);
        }
        return list;
    }

    @Override
    public boolean setFocus() {
        return this.table.setFocus();
    }

    /**
     * Does nothing when no column is focused.
     */
    public void toggleCurrentItem() {
        final DocsField currentField = this.getSelectedItem().orElse(null);
        if(currentField == null) {
            return;
        }
        this.toggleItemFlag(currentField);
    }

    /**
     * Needs both a focused cell value and a focused field, and acts only when that value is an
     * object or an array. With high set, the value is opened as its own nested model; otherwise
     * the model's addElementTo result for the field and value type is shown. Other value types do
     * nothing.
     */
    public void addElement(final boolean high) {
        final DocumentField currentDocument = this.getSelectedDocument();
        final DocsField field = this.getSelectedItem().orElse(null);
        if(currentDocument == null) {
            return;
        }
        if(field == null) {
            return;
        }
        switch (currentDocument.getFieldType()) {
            case OBJECT:
            case ARRAY: {
                if(high) {
                    this.parentView.showModel(this.model.openNested(currentDocument));
                } else {
                    this.parentView.showModel(this.model.addElementTo(field, currentDocument.getFieldType()));
                }
                break;
            }
            default: {
                return;
            }
        }
    }

    /** Steps into the selected column (Step Into Column), as Enter does. */
    public void navigateToDetail() {
        this.addElement(false);
    }

    /**
     * The model returns itself as parent at the top level; the identity check stops navigation
     * there.
     */
    public void navigateUp() {
        final DocsViewModel parent = this.model.getParentModel();
        if(parent == this.model) {
            return;
        }
        this.parentView.showModel(parent);
    }


    /**
     * The id column is left out only when the supplier asks for it and the model has more than one
     * field, so a model whose only field is the id still shows it.
     */
    private boolean leavesOut(final DocsViewModel model, final DocsField field) {
        return this.hideIdSupplier.get() && field.getMeta().isIdColumn() && model.getFields().size() > 1;
    }

    /**
     * Builds one column per model field except a left-out id column. Visible fields get their name
     * escaped with JsEscaper as header text, with BULLET_PREFIX when marked, and hidden fields get
     * an empty header. Each column gets its field, a label provider, optional link listener,
     * width, click, menu and width-change handlers, and starts at the stored width for its field.
     */
    private List<GridColumn> createColumns() {
        final List<GridColumn> columns = new ArrayList<>();
        for(final DocsField field : this.model.getFields()) {
            if(this.leavesOut(this.model, field)) {
                continue;
            }
            final GridColumn tcol = new ColumnItem(field.getName());
            final DocsTableViewState state = this.model.getViewState().getTableState();
            tcol.setField(field);
            tcol.setLabelAdapter(new DocsCellLabelProvider(field, this.valueFormatter, this.parentView, state));
            if(!state.isHidden(field)) {
                String text = JsEscaper.ESCAPER.escape(field.getName());
                if(state.isMarked(this.model, field)) {
                    text = DocsTableView.BULLET_PREFIX + text;
                }
                tcol.setText(text);
            } else {
                tcol.setText("");
            }
            if(this.linkable) {
                tcol.addListener(new CellLinkListener(this, this.valueFormatter, field));
            }
            // The default level indent is passed to the width handler as the collapsed width of
            // this column.
            final int collapsedWidth = state.defaultLevelIndent;
            tcol.attach(this.table);
            tcol.addListener(new ColumnWidthHandler(this, tcol, state, field, collapsedWidth));
            tcol.setWidth(this.model.getViewState().getTableState().getWidth(field));
            tcol.addListener(new ColumnClickHandler(this, state, field));
            tcol.addListener(new ColumnMenuHandler(this, state, field, tcol));
            columns.add(tcol);
        }

        return columns;
    }


    public void setSortable(final boolean sortable) {
        this.table.setSortable(sortable);
    }

    // keys not bound in this view are passed on to the host view
    final boolean dispatchKey(final int keyCode, final int stateMask) {
        // A false result from dispatch means no binding matched the key in the current context;
        // the host's key handler then decides, and its result tells the caller whether the key was
        // consumed.
        if(!this.keyBindings.dispatch(keyCode, stateMask, this.currentContext())) {
            return this.parentView.keyHandler.handleKey(keyCode, stateMask);
        }
        return true;
    }

    /**
     * Each binding pairs a key and modifiers with an optional guard on the DocsViewState built by
     * currentContext when the key is pressed. Some keys, such as Del, MOD1+K and MOD1+E, are bound
     * several times with different guards, so the state of the selection decides which action
     * runs.
     */
    private KeyBindingMap createKeyBindings() {
        final KeyBindingMap bindings = new KeyBindingMap();

        bindings.bind(SWT.MOD1 | SWT.SHIFT, 'r').when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isRefreshDoc();
            }
        }).then(this.actions::reloadSelectedDocument);

        // MOD1+R and F5 have no guard; MOD1+Shift+R is a separate binding that reloads the
        // selected document when the state allows it.
        bindings.bind(SWT.MOD1, 'r').then(this.actions::perform);
        bindings.bindPlain(SWT.F5).then(this.actions::perform);

        bindings.bind(SWT.MOD1, 'k').when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isAddKey();
            }
        }).then(this.actions::addToFocusedNode);
        bindings.bind(SWT.MOD1, 'k').when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isAddKey();
            }
        }).then(this.actions::addToFocusedNode);
        bindings.bind(SWT.MOD1, 'k').when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isAddElement();
            }
        }).then(this.actions::addElementToSelectedArray);
        bindings.bind(SWT.MOD1, 'k').when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isAddColumn();
            }
        }).then(this.actions::addTableColumn);
        bindings.bind(SWT.SHIFT, SWT.F2).when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isRenameKey();
            }
        }).then(this.actions::renameFocusedField);
        bindings.bind(SWT.MOD1, 'e').when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isEditValue();
            }
        }).then(this.actions::onEditStarted);
        bindings.bind(SWT.MOD1, 'e').when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isAddNewValue();
            }
        }).then(this.actions::addNewValue);
        // No guard: the toggle itself does nothing when no column is focused.
        bindings.bind(SWT.MOD1, 't').then(this::toggleSelectedColumn);
        bindings.bind(SWT.MOD1, 'd').when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isAddDoc();
            }
        }).then(this.actions::openInsertDialog);
        // Ctrl is used here rather than MOD1, and both Enter keys toggle the flag of the focused
        // field when one is selected.
        bindings.bind(SWT.CTRL, SWT.CR).when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.getSelectedField().isPresent();
            }
        }).then(this::toggleCurrentItem);
        bindings.bind(SWT.CTRL, SWT.KEYPAD_CR).when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.getSelectedField().isPresent();
            }
        }).then(this::toggleCurrentItem);

        // Shift with either Enter key opens the focused object or array as a nested model.
        bindings.bind(SWT.SHIFT, SWT.CR).when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isStepIntoIndividually();
            }
        }).then(()->DocsTableView.this.addElement(true));
        bindings.bind(SWT.SHIFT, SWT.KEYPAD_CR).when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isStepIntoIndividually();
            }
        }).then(()->DocsTableView.this.addElement(true));
        // Plain Enter adds through addElement(false), the same step as navigateToDetail.
        bindings.bindPlain(SWT.CR).when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isStepInto();
            }
        }).then(()->DocsTableView.this.addElement(false));
        bindings.bindPlain(SWT.KEYPAD_CR).when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isStepInto();
            }
        }).then(()->DocsTableView.this.addElement(false));
        // Backspace moves to the parent model when the state allows stepping out.
        bindings.bindPlain(SWT.BS).when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isStepOut();
            }
        }).then(this::navigateUp);

        // The four copy bindings differ only in modifiers and in what they copy: MOD1+Alt+Shift+C
        // the field name, MOD1+Alt+C the field, MOD1+C the value as text and Alt+Shift+C the raw
        // value, the last one only for a single value.
        bindings.bind(SWT.MOD1 | SWT.ALT | SWT.SHIFT, 'c').when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isCopyValue() || s.isCopyMultipleValues();
            }
        }).then(()->DocsTableView.this.actions.copySelectionToClipboard(FieldName.FIELD_NAME));

        bindings.bind(SWT.MOD1 | SWT.ALT, 'c').when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isCopyValue() || s.isCopyMultipleValues();
            }
        }).then(()->DocsTableView.this.actions.copySelectionToClipboard(FieldName.FIELD));

        bindings.bind(SWT.MOD1, 'c').when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isCopyValue() || s.isCopyMultipleValues();
            }
        }).then(()->DocsTableView.this.actions.copySelectionToClipboard(FieldName.VALUE_AS_TEXT));
        bindings.bind(SWT.ALT | SWT.SHIFT, 'c').when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isCopyValue();
            }
        }).then(()->DocsTableView.this.actions.copySelectionToClipboard(FieldName.VALUE));

        // Copies whole documents when one or more documents may be copied.
        bindings.bind(SWT.MOD1 | SWT.SHIFT, 'c').when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState ctx) {
                return ctx.isCopyDoc() || ctx.isCopyMultipleDocs();
            }
        }).then(this.actions::copyDocumentsToClipboard);
        // Shift+Del removes the selected document; plain Del is bound three times and removes
        // either the focused field or the selected fields, depending on the state.
        bindings.bind(SWT.SHIFT, SWT.DEL).when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isDeleteDoc();
            }
        }).then(this.actions::removeSelectedDocument);
        bindings.bindPlain(SWT.DEL).when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isRemoveField();
            }
        }).then(this.actions::removeFocusedField);
        bindings.bindPlain(SWT.DEL).when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isRemoveElement();
            }
        }).then(this.actions::removeFocusedField);
        bindings.bindPlain(SWT.DEL).when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isRemoveMultiple();
            }
        }).then(this.actions::removeSelectedFields);

        bindings.bindPlain(SWT.F3).when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isViewJson();
            }
        }).then(this.actions::viewSelectedDocument);
        // The JSON editor is opened with both arguments 0.
        bindings.bind(SWT.MOD1, 'j').when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isEditJson();
            }
        }).then(() -> this.actions.editSelectedDocument(0, 0));
        bindings.bind(SWT.MOD1, 'v').when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState s) {
                return s.isPasteDocument();
            }
        }).then(this.actions::pasteJsonFromClipboard);
        // No guard: selects every document of the model.
        bindings.bind(SWT.MOD1, 'a').then(this::selectAll);

        // The update dialog on MOD1+U and the remove dialog on F8 share one guard and are both
        // opened with false.
        bindings.bind(SWT.MOD1, 'u').when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState state) {
                return state.isUpdateRemoveDialog();
            }
        }).then(()->actions.openUpdateDialog(false));
        bindings.bindPlain(SWT.F8).when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState state) {
                return state.isUpdateRemoveDialog();
            }
        }).then(() -> actions.openRemoveDialog(false));
        bindings.bind(SWT.SHIFT, SWT.F7).when(new Predicate<DocsViewState>(){
            @Override
            public boolean test(final DocsViewState state) {
                return state.isFollowId();
            }
        }).then(this.actions::followReference);

        return bindings;
    }

    public DocsViewState buildContext(final DocsField field, final List rows) {
        return this.model.buildContext(field, rows);
    }

    /**
     * Built from the focused field, or null, and the selected rows; key dispatch calls this at
     * each key press, so guards see the selection as it is at that moment.
     */
    public DocsViewState currentContext() {
        return this.model.buildContext(this.getSelectedItem().orElse(null), this.getRows());
    }


    /**
     * Each font is disposed only if it was created.
     */
    protected void disposeFonts() {
        if(this.boldFont != null) {
            this.boldFont.dispose();
        }
        if(this.italicFont != null) {
            this.italicFont.dispose();
        }
        if(this.linkFont != null) {
            this.linkFont.dispose();
        }
    }

    public void addListener(final MenuVisibilityListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Null when there is no grid, it is disposed or nothing is selected; the result is the field
     * of the whole first selected row, not of the focused cell.
     */
    public DocumentField getFirstSelectedDocument() {
        if(this.table == null || this.table.isDisposed()) {
            return null;
        }
        List<DocsRow> firstRow = this.table.getTableSelection().getSelectedRows();
        if(firstRow.isEmpty()) {
            return null;
        }
        return firstRow.get(0).getField();
    }

    /**
     * The focused column's value in the first selected row; null when there is no grid, no
     * selection, no focused column, or the row has no value for that field.
     */
    public DocumentField getSelectedDocument() {
        if(this.table == null || this.table.isDisposed()) {
            return null;
        }
        final List<DocsRow> firstRow = this.table.getTableSelection().getSelectedRows();
        if(firstRow.isEmpty()) {
            return null;
        }
        return this.getSelectedItem().map(new Function<DocsField, DocumentField>() {
            @Override
            public DocumentField apply(final DocsField field) {
                return field.getFieldIn(firstRow.get(0)).orElse(null);
            }
        }).orElse(null);
    }

    /**
     * Distinct root documents of the selected rows in selection order: rows from roots A, A and B
     * give A then B.
     */
    public List<RootDocument> getSelectedContainers() {
        final List<RootDocument> documents = new ArrayList<>();
        final LinkedHashSet<RootDocument> parents = new LinkedHashSet<>();
        List<DocsRow> rows = this.table.getTableSelection().getSelectedRows();
        if(rows.isEmpty()) {
            return documents;
        }
        for(int i = 0; i < rows.size(); i++) {
            final RootDocument doc = rows.get(i).getField().getRoot();
            if(parents.contains(doc)) {
                continue;
            }
            parents.add(doc);
            documents.add(doc);
        }
        return documents;
    }

    /**
     * Each selected row's field in selection order; empty when nothing is selected.
     */
    public List<DocumentField> getSelectedDocuments() {
        final ArrayList<DocumentField> nodes = new ArrayList<>();
        List<DocsRow> rows = this.table.getTableSelection().getSelectedRows();

        if(rows.isEmpty()) {
            return nodes;
        }
        for(int i = 0; i < rows.size(); i++) {
            nodes.add(rows.get(i).getField());
        }
        return nodes;
    }

    /**
     * Counts selected rows, not cells.
     */
    public int getSelectedCount() {
        return this.table.getTableSelection().getSelectedRows().size();
    }


    public void selectAll() {
        this.table.setSelection(TableSelection.fromList(this.model.getDocuments()));
        this.actions.updateSelectionStatus();
    }

    /**
     * Does nothing if the document has no row in this model. The model's current selection index
     * is carried into the new selection, so the focused column position is kept.
     */
    public void selectDocument(final DocumentField doc) {
        final DocsRow row = this.model.findRow(doc);
        if(row == null) {
            return;
        }
        final TableSelection sel = TableSelection.of(row);
        this.table.setSelection(sel);
        this.model.updateSelection(SelectionFactory.create(this.table, sel).withIndex(this.model.getSelectionFactory().getSelectionIndex()));
        this.actions.updateSelectionStatus();
    }

    public void clearSelection() {
        this.table.clearSelection();
    }

    /**
     * Replaces the selection with the document's row and, where one is found, focuses the column
     * showing the document or its nearest shown ancestor; the model's selection index is kept as
     * in selectDocument.
     */
    public void addDocumentToSelection(final DocumentField doc) {
        final DocsRow row = this.model.findRow(doc);
        if(row == null) {
            return;
        }
        TableSelection sel = TableSelection.of(row);
        final GridColumn column = this.findColumnFor(doc);
        if(column != null) {
            sel = sel.withColumn(column);
        }
        this.table.setSelection(sel);
        this.model.updateSelection(SelectionFactory.create(this.table, sel).withIndex(this.model.getSelectionFactory().getSelectionIndex()));
        this.actions.updateSelectionStatus();
    }

    // walks up the parents of the document until one of them is shown in a column
    public GridColumn findColumnFor(final DocumentField doc) {
        DocumentField field = doc;
        DocsField value = null;
        // Stops at the first document, starting with doc itself, that some column shows, or after
        // the root, whose parent is null.
        while(field != null && value == null) {
            value = this.findColumnForDocument(field);
            field = field.getParent();
        }
        if(value == null) {
            return null;
        }
        // The position of the column showing the field is used as the column index.
        return this.table.getItemAt(this.columnIndexOf(value)).orElse(null);
    }

    /**
     * Finds the document's row and returns the first field, in model order, whose value in that
     * row equals the document; null if no field holds it.
     */
    private DocsField findColumnForDocument(final DocumentField doc) {
        final DocsRow row =  this.model.findRow(doc);
        for(final DocsField column : this.model.getFields()) {
            if(column.getFieldIn(row).filter(new Predicate<DocumentField>(){
                @Override
                public boolean test(final DocumentField obj) {
                    return doc.equals(obj);
                }

            }).isPresent()) {
                return column;
            }
        }
        return null;
    }

    /**
     * Only the document itself is checked, not its parents as in findColumnFor.
     */
    public boolean hasColumnFor(final DocumentField field) {
        return this.findColumnForDocument(field) != null;
    }

    /**
     * Stored so a grid created by a later rebuild also gets it, and attached at once when the grid
     * already exists.
     */
    public void setFocusListener(final FocusListener focusListener) {
        this.focusListener = focusListener;
        if(this.table != null) {
            this.table.addFocusListener(focusListener);
        }
    }

    public boolean isReady() {
        return (!SwtHelper.isWidgetNullOrDisposed(this) && this.table != null);
    }

    /**
     * The DocsField stored on the focused column; empty when no column is focused.
     */
    public Optional<DocsField> getSelectedItem() {
        return this.table.getTableSelection().getFocusedItem().map(new Function<GridColumn, DocsField>(){
            @Override
            public DocsField apply(final GridColumn col) {
                return (DocsField) col.getData(DocsField.class);
            }
        });
    }

    public void setFieldValue(final DocumentField field, final FieldType type, final Object value) {
        this.actions.setFieldValue(field, type, value);
    }

    /**
     * Forwards the new field to the actions with the scope fixed to the current document.
     */
    public void setListFieldValue(final DocumentField field, final List path, final int pathIndex,
                                  final String newFieldName, final FieldType newFieldType, final Object newFieldValue) {
        this.actions.addFieldValue(field, path, pathIndex, newFieldName, newFieldType, newFieldValue, DocumentScope.CURRENT_DOCUMENT);
    }

    @Override
    public List<DocsRow> getRows() {
        return this.table.getTableSelection().getSelectedRows();
    }

    @Override
    public ScrollPosition getSelection() {
        return this.table.getSelection();
    }

    @Override
    public void setSelection(final ScrollPosition selection) {
        this.table.setSelection(selection);
    }

    /**
     * Keeps the rest of the grid's current selection, replaces only its rows with the pasted ones
     * and stores the result in the model.
     */
    @Override
    public void applyPaste(final List pastedRows) {
        final TableSelection selection = this.table.getTableSelection().withRows(pastedRows);
        this.table.setSelection(selection);
        this.model.updateSelection(SelectionFactory.create(this.table, selection));
    }

    public void addExtraColumn(final String label, final FieldType type) {
        // The extra column is added to the set, then the whole set goes into a new view state; the
        // current model is not changed, and the new one takes effect when the host shows it.
        this.extraColumns.add(new ExtraColumn(label, type));

        final DocsViewModel newModel = this.model.withViewState(this.model.getViewState().withExtraColumns(this.extraColumns));
        // Focus moves to the new column only if the new model has a field with that label.
        // Otherwise the old index stays. An id column left out of the table is not counted.
        final int index = Iterables.indexOf(Iterables.filter(newModel.getFields(), f -> !this.leavesOut(newModel, f)), f -> Objects.equals(f.getName(), label));
        if(index >= 0) {
            newModel.updateSelection(newModel.getSelectionFactory().withIndex(index));
        }
        this.parentView.showModel(newModel);
    }

    @Override
    public DocsViewModel getModel() {
        return this.model;
    }

    /**
     * Does nothing before the grid exists.
     */
    public void refreshRow(final DocumentField selectedDoc) {
        if(this.table != null) {
            this.table.refreshRow(this.model.findRow(selectedDoc));
        }
    }

    // replaces every document of the parent collection that has the same id as the given one
    public void replaceItem(final RootDocument item) {
        // Works only when the parent model's content is a DocumentCollection; otherwise nothing
        // changes.
        if(!(this.model.getParentModel().getContent() instanceof DocumentCollection)) {
            return;
        }
        final List children = ((DocumentCollection) this.model.getParentModel().getContent()).getChildren();
        final DocumentFactory factory = new DocumentFactory();
        // Ids are compared in the form produced by a fresh DocumentFactory; Objects.equals also
        // treats two null ids as equal.
        final Object itemId = item.getIdValueAs(factory);
        for(int i = 0; i < children.size(); i++) {
            if(Objects.equals(((RootDocument) children.get(i)).getIdValueAs(factory), itemId)) {
                children.set(i, item);
            }
        }
        // The rebuilt model is handed to the host so the replaced documents are shown.
        this.parentView.showModel(this.model.rebuildModel());
    }

    /**
     * The model builds the value from the focused field, or null, and the selected rows.
     */
    public ArrayValue getSelectedArray() {
        return model.buildValue(getSelectedItem().orElse(null), getRows());
    }

    public void showAllFields() {
        this.parentView.showModel(TableViewUtil.applyTableState(this.model));
    }

    public void hideAllFields() {
        this.parentView.showModel(TableViewUtil.resetSortState(this.model));
    }

    /**
     * The stored table state is cleared in place first. If embedded fields are to be expanded in
     * the table view, TableViewUtil.applyTableState builds the next model, otherwise
     * resetSortState does, and the rebuilt result is shown.
     */
    public void resetColumns() {
        this.model.getViewState().getTableState().clear();
        final DocsViewModel newModel = AppProperties.getInstance().isExpandEmbeddedFieldsTableView() ?
                TableViewUtil.applyTableState(this.model) : TableViewUtil.resetSortState(this.model);
        this.parentView.showModel(newModel.rebuildModel());
    }

    public void setGridVisible(final boolean visible) {
        this.table.setGridVisible(visible);
    }

    public void refreshParent() {
        this.parentView.refreshHost();
    }

    // quotes inside a quoted CSV value are doubled
    private static String escapeCsv(final String text) {
        if(text == null) {
            return null;
        }
        // A value He said "hi" becomes He said ""hi"", ready to be wrapped in quotes.
        return text.replace("\"", "\"\"");
    }

    // backslashes and braces are control characters in RTF
    private static String escapeRtf(final String text) {
        if(text == null) {
            return null;
        }
        // Backslashes are escaped first so the backslashes added before braces are not doubled
        // again: a{b}\c becomes a\{b\}\\c.
        return text.replace("\\", "\\\\").replace("{", "\\{").replace("}", "\\}");
    }

    /**
     * Copies the selected rows as CSV text, using every field not hidden in the table state, in
     * model order; nothing is copied when no row is selected. Each value is quoted and escaped and
     * fields are joined by commas, with the header row first if asked for. A value present in the
     * row is formatted by valueFormatter, and otherwise the field's text for the row is used.
     */
    public void copyAsCsv(final boolean includeHeaders) {
        final String newline = System.getProperty("line.separator");
        final String delimiter = ",";
        final List<DocsRow> rows = this.getRows();
        if(rows == null || rows.isEmpty()) {
            return;
        }
        final DocsViewModel model = this.getModel();
        final DocsTableViewState state = model.getViewState().getTableState();

        final StringBuilder rowsText = new StringBuilder();
        final List<DocsField> fieldsToExport = model.getFields().stream().filter(new Predicate<DocsField>(){
            @Override
            public boolean test(final DocsField f) {
                return !state.isHidden(f);
            }
        }).collect(Collectors.toList());
        if(includeHeaders) {
            for (final String header : fieldsToExport.stream().map(DocsField::getName).collect(Collectors.toList())) {
                // The builder is still empty before the first header, so no comma is written ahead
                // of it.
                if(rowsText.length() > 0) {
                    rowsText.append(",");
                }
                rowsText.append("\"").append(escapeCsv(header)).append("\"");
            }
            rowsText.append(newline);
        }
        // Each row ends with the system line separator, including the last one.
        for (final DocsRow row : rows) {
            final StringBuilder rowText = new StringBuilder();
            for (final DocsField field : fieldsToExport) {
                String value = "";
                final DocumentField fieldValue = field.getFieldIn(row).orElse(null);
                if(fieldValue == null) {
                    value = field.getTextIn(row);
                } else {
                    value = this.valueFormatter.format(fieldValue).text;
                }

                if(rowText.length() > 0) {
                    rowText.append(",");
                }
                rowText.append("\"").append(escapeCsv(value)).append("\"");
            }
            rowsText.append(rowText.toString()).append(newline);
        }
        // The text replaces the clipboard contents as plain text only.
        final Clipboard clipboard = new Clipboard(Display.getCurrent());
        final TextTransfer textTransfer = TextTransfer.getInstance();
        clipboard.setContents(new Object[] {rowsText.toString()}, new Transfer[] {
            textTransfer
        });
    }


    /**
     * Builds an RTF document with one table row per selected row and one cell per field not hidden
     * in the table state, with a header row of raw field names if asked for. Each row opens with
     * \trowd, each cell is \intbl text \cell, and the row closes with \row, all inside {\rtf1\ansi
     * ... }. Values are found as in copyAsCsv and escaped with escapeRtf; nothing is copied when
     * no row is selected.
     */
    public void copyAsRtf(final boolean includeHeaders) {
        final String newline = System.getProperty("line.separator");
        final List<DocsRow> rows = this.getRows();
        if(rows == null || rows.isEmpty()) {
            return;
        }
        final DocsViewModel model = this.getModel();
        final DocsTableViewState state = model.getViewState().getTableState();

        final List<DocsField> fieldsToExport = model.getFields().stream().filter(new Predicate<DocsField>(){
            @Override
            public boolean test(final DocsField f) {
                return !state.isHidden(f);
            }
        }).collect(Collectors.toList());
        final StringBuilder rowsText = new StringBuilder();
        rowsText.append("{\\rtf1\\ansi").append(newline);
        if(includeHeaders) {
            final List<String> headers = fieldsToExport.stream().map(DocsField::getName).collect(Collectors.toList());
            rowsText.append("\\trowd").append(newline);
            for (final String value : headers) {
                rowsText.append("\\intbl ").append(escapeRtf(value)).append("\\cell").append(newline);
            }
            rowsText.append("\\row");
            rowsText.append(newline);
        }
        for (final DocsRow row : rows) {
            final StringBuilder rowText = new StringBuilder();
            rowText.append("\\trowd").append(newline);
            for (final DocsField field : fieldsToExport) {
                rowText.append("\\intbl ");
                String value = "";
                final DocumentField fieldValue = field.getFieldIn(row).orElse(null);
                if(fieldValue == null) {
                    value = field.getTextIn(row);
                } else {
                    value = this.valueFormatter.format(fieldValue).text;
                }

                rowText.append(escapeRtf(value)).append("\\cell").append(newline);
            }
            rowText.append("\\row");
            rowsText.append(rowText.toString()).append(newline);
        }

        rowsText.append("}");
        // The RTF text replaces the clipboard contents as the only format offered.
        final Clipboard clipboard = new Clipboard(Display.getCurrent());
        final RTFTransfer rtfTransfer = RTFTransfer.getInstance();
        clipboard.setContents(new Object[] {rowsText.toString()}, new Transfer[] {
            rtfTransfer
        });
    }

}
