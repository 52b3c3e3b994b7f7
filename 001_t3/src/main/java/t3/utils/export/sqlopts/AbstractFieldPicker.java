/*
 * Builds an SWT panel for choosing which document fields to export. A StackLayout holds two
 * panels: a scan panel with a spinner, progress text and stop button, and a fields panel with
 * status text, a full-scan button, a toolbar, a filter box and a field table with a context menu.
 * Subclasses supply the table, the field list and the field actions through abstract methods. The
 * small listener classes in this package call back into those methods and into package-private
 * widgets. runScan switches to the scan panel and hands a row-limited view of the data source to
 * SchemaScanner. Its callbacks then flatten the returned field tree into leaf fields on the UI
 * thread and show the fields panel again.
 */
package t3.utils.export.sqlopts;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.Platform;
import t3.utils.TextUtils;
import t3.utils.FieldTable;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;
import t3.utils.export.nodes.CursorNode;
import t3.utils.export.nodes.ExportSource;
import t3.utils.export.nodes.LimitableSource;
import t3.utils.export.nodes.SchemaScanner;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import utils.docsview.tableview.SortOrder;
import app.utils.docsview.KeyBindingMap;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.AnimatedGifWidget;
import app.utils.gui.HintTextBox;
import app.utils.gui.LoadingIndicatorBuilder;
import app.utils.gui.SpinnerImage;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

public abstract class AbstractFieldPicker {
    /**
     * Set on scanLabel each time runScan starts scanning a limitable source.
     */
    private static final String scanningMessage = "Acme Explorer is scanning the collection...";
    private static final String stoppingMessage = "Acme Explorer is stopping the scan...";
    /**
     * Source the scanner reads from; its type also decides the wording of the status text.
     * setDataSource replaces it without starting a new scan.
     */
    private ExportSource dataSource;
    Composite contentPanel;
    /**
     * Shows either scanPanel or fieldsPanel inside contentPanel. A change of topControl only
     * appears after contentPanel is laid out again.
     */
    StackLayout stackLayout;
    Composite scanPanel;
    private Composite fieldsPanel;
    /**
     * A single scanner per picker, cancelled when contentPanel is disposed.
     */
    SchemaScanner scanner;
    Label scanLabel;
    private Label statusLabel;
    Combo sortCombo;
    HintTextBox filterText;
    /**
     * While true, FieldMenuListener disables every context menu item.
     */
    protected boolean busy;
    protected ToolItem addItem;
    protected ToolItem removeItem;
    protected ToolItem moveUpItem;
    protected ToolItem moveDownItem;
    Button stopButton;
    AnimatedGifWidget spinner;
    protected FieldTable fieldTable;
    /**
     * Filters the list given to the table by the text in filterText.
     */
    protected final IContentProvider contentProvider;
    protected List fieldList;

    /**
     * Order matters here. The scanner, content provider and field list are assigned before
     * buildLayout because buildLayout calls the abstract createFieldTable. At that point a
     * subclass's own field initializers have not run yet. The fields panel is shown first, and no
     * scan starts here.
     */
    protected AbstractFieldPicker(Composite parent, ExportSource dataSource) {
        this.scanner = new SchemaScanner();
        this.busy = false;
        this.contentProvider = new FieldFilterProvider(this);
        this.fieldList = new ArrayList<>();
        this.dataSource = dataSource;
        this.buildLayout(parent);
        this.stackLayout.topControl = this.fieldsPanel;
    }

    private void buildLayout(Composite parent) {
        this.stackLayout = new StackLayout();
        this.contentPanel = new Composite(parent, SWT.NONE);
        this.contentPanel.setLayout(this.stackLayout);
        this.contentPanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        // Disposing the content panel cancels any running scan. The scan callbacks still check
        // isDisposed because a result may already be queued on the display.
        this.contentPanel.addDisposeListener(ignored -> {
            this.stopScanning();
        });
        // Both panels are children of contentPanel; the stack layout shows only one at a time.
        this.createScanPanel(this.contentPanel);
        this.createFieldsPanel(this.contentPanel);
    }

    private void createScanPanel(Composite parent) {
        this.scanPanel = new Composite(parent, SWT.NONE);
        this.scanPanel.setLayout(LayoutBuilder.fillDefaults().margins(20, 20).spacing(0, 0).create());
        this.scanPanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        Composite imageCanvas = new Composite(this.scanPanel, SWT.NONE);
        imageCanvas.setLayout(LayoutBuilder.fillDefaults().spacing(0, 0).create());
        imageCanvas.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.BOTTOM).create());
        // The spinner is created idle; runScan and FullScanListener start it, and every scan
        // outcome stops it.
        this.spinner = LoadingIndicatorBuilder.create(imageCanvas, 0).buildSized(SpinnerImage.Spinner32x32);
        imageCanvas.layout();
        this.scanLabel = new Label(this.scanPanel, SWT.NONE);
        this.scanLabel.setText("Acme Explorer is scanning the collection...");
        this.scanLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.TOP).create());
        this.stopButton = new Button(this.scanPanel, SWT.PUSH);
        this.stopButton.setText("Stop scan");
        // The stop button's listener is StopScanListener, which is given this picker.
        this.stopButton.addSelectionListener(new StopScanListener(this));
        this.stopButton.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.TOP).create());
    }

    private void createFieldsPanel(Composite parent) {
        this.fieldsPanel = new Composite(parent, SWT.NONE);
        this.fieldsPanel.setLayout(LayoutBuilder.fillDefaults().margins(-1, 2).spacing(0, 0).create());
        this.fieldsPanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        Label titleLabel = new Label(this.fieldsPanel, SWT.NONE);
        titleLabel.setText("Select fields");
        titleLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).create());
        // The bold font comes from the JFace font registry, which owns it, so it is not disposed
        // here.
        Font boldFont = JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont");
        titleLabel.setFont(boldFont);
        this.createFullScanGroup(this.fieldsPanel);
        this.createToolBar(this.fieldsPanel);
        Composite tablePanel = new Composite(this.fieldsPanel, SWT.NONE);
        tablePanel.setLayout(LayoutBuilder.fillDefaults().spacing(0, 0).create());
        tablePanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        this.filterText = new HintTextBox(tablePanel, "Click here to filter fields", 128);
        this.filterText.setToolTipText( "Filter fields by name.");
        this.filterText.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
        // Calls the subclass while the object is still under construction; see the constructor for
        // what is and is not initialized yet.
        this.fieldTable = this.createFieldTable(tablePanel);
        Menu fieldMenu = this.createContextMenu(tablePanel);
        this.fieldTable.getTable().setMenu(fieldMenu);
        this.bindShortcuts(this.fieldTable);
        // Each filter change refreshes the table, which asks contentProvider for its elements
        // again and so reapplies the name filter.
        this.filterText.addFilterChangeListener(this.fieldTable::refresh);
        this.filterText.addKeyListener(new FilterKeyListener(this));
    }

    /**
     * Builds the table's pop-up menu. FieldMenuListener recomputes the enabled state of every item
     * each time the menu opens, so the state at creation does not matter.
     */
    private Menu createContextMenu(Composite parent) {
        final Menu menu = new Menu(parent.getShell(), SWT.POP_UP);
        // The menu is owned by the shell rather than the table panel. It is therefore disposed
        // explicitly with the panel; otherwise it would live until the shell closes.
        parent.addDisposeListener(ignored -> {
            menu.dispose();
        });
        final AcceleratorMenuItem addMenuItem = new AcceleratorMenuItem(menu, SWT.NONE);
        addMenuItem.setText("Add custom field");
        addMenuItem.setAccelerator(SWT.MOD1 | SWT.MOD2 | 0x46);
        addMenuItem.addSelectionListener(new AddItemListener(this));
        final AcceleratorMenuItem removeMenuItem = new AcceleratorMenuItem(menu, SWT.NONE);
        removeMenuItem.setText("Remove custom field");
        removeMenuItem.setAccelerator(SWT.DEL);
        removeMenuItem.addSelectionListener(new RemoveItemListener(this));
        new MenuItem(menu, SWT.SEPARATOR);
        final AcceleratorMenuItem moveUpMenuItem = new AcceleratorMenuItem(menu, SWT.NONE);
        moveUpMenuItem.setText("Move up");
        moveUpMenuItem.setAccelerator(SWT.MOD1 | SWT.ARROW_UP);
        moveUpMenuItem.addSelectionListener(new MoveUpListener(this));
        final AcceleratorMenuItem moveDownMenuItem = new AcceleratorMenuItem(menu, SWT.NONE);
        moveDownMenuItem.setText("Move down");
        moveDownMenuItem.setAccelerator(SWT.MOD1 | SWT.ARROW_DOWN);
        moveDownMenuItem.addSelectionListener(new MoveDownListener(this));
        new MenuItem(menu, SWT.SEPARATOR);
        final AcceleratorMenuItem tickMenuItem = new AcceleratorMenuItem(menu, SWT.NONE);
        tickMenuItem.setText("Tick selected fields");
        tickMenuItem.setAccelerator(SWT.MOD1 | 0x54);
        tickMenuItem.addSelectionListener(new SelectAllListener(this));
        final AcceleratorMenuItem untickMenuItem = new AcceleratorMenuItem(menu, SWT.NONE);
        untickMenuItem.setText("Untick selected fields");
        untickMenuItem.setAccelerator(SWT.MOD1 | 0x55);
        untickMenuItem.addSelectionListener(new DeselectAllListener(this));
        menu.addMenuListener(new FieldMenuListener(this, addMenuItem,
                removeMenuItem, moveUpMenuItem, moveDownMenuItem, tickMenuItem, untickMenuItem));
        return menu;
    }

    /**
     * Registers table shortcuts in a KeyBindingMap that FieldKeyListener dispatches to. MOD1 with
     * the up or down arrow never reaches this map because FieldKeyListener handles those keys
     * first.
     */
    private void bindShortcuts(TableViewer tableViewer) {
        KeyBindingMap keyBindingMap = new KeyBindingMap();
        keyBindingMap.bindKey(SWT.MOD1 | SWT.MOD2, 102).then(this::addCustomField);
        keyBindingMap.bindKey(SWT.MOD1, 116).then(() -> this.tickSelectedFields(true));
        keyBindingMap.bindKey(SWT.MOD1, 117).then(() -> this.tickSelectedFields(false));
        // Passes the whole list returned by getFields to the viewer as the new selection.
        keyBindingMap.bindKey(SWT.MOD1, 97).then(() -> tableViewer.setSelection(new StructuredSelection(this.getFields())));
        keyBindingMap.bindKeyCode(SWT.DEL).then(this::removeCustomField);
        keyBindingMap.bindKey(SWT.MOD1, 102).then(() -> {
            // Skips focusing when the filter box is null or already disposed but the table still
            // receives key events.
            if (!SwtHelper.isWidgetNullOrDisposed(this.filterText)) {
                this.filterText.setFocus();
            }
        });
        Table table = tableViewer.getTable();
        table.addKeyListener(new FieldKeyListener(this, keyBindingMap));
    }

    protected abstract IStructuredSelection getSelectedFields();

    /**
     * Returns true only when every selected row reports isRemovable. An empty selection also gives
     * true, since the loop never runs. FieldMenuListener uses this to enable the remove item.
     */
    protected boolean areAllSelectedTicked() {
        boolean left = true;
        for (Iterator iterator = this.getSelectedFields().iterator(); iterator.hasNext();) {
            RowItem rowItem = (RowItem) iterator.next();
            if (!rowItem.isRemovable()) {
                left = false;
                break;
            }
        }
        return left;
    }

    protected abstract List getFields();

    /**
     * Two-column group with the wrapping status label beside the full-scan button. The 450-pixel
     * width hint gives the label a preferred width to wrap at instead of one long line.
     */
    private void createFullScanGroup(Composite parent) {
        Group leftGroup = new Group(parent, SWT.NONE);
        leftGroup.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());
        leftGroup.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).create());
        this.statusLabel = new Label(leftGroup, SWT.WRAP);
        this.statusLabel.setLayoutData(LayoutDataBuilder.fillDefaults().hint(450, SWT.DEFAULT).align(SWT.FILL, SWT.CENTER).grab(true, true).create());
        Button fullScanButton = new Button(leftGroup, SWT.PUSH);
        fullScanButton.setText("Full scan");
        fullScanButton.addSelectionListener(new FullScanListener(this));
    }

    /**
     * Three columns: the toolbar, a "Sort by:" label pushed to the right, and the sort combo.
     */
    private void createToolBar(Composite parent) {
        Composite toolbarPanel = new Composite(parent, SWT.NONE);
        toolbarPanel.setLayout(LayoutBuilder.swtDefaults().numColumns(3).equalWidth(false).create());
        toolbarPanel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        ToolBar bar = new ToolBar(toolbarPanel, SWT.FLAT | SWT.RIGHT);
        // On macOS the toolbar copies its text color from the grandparent composite.
        if (Platform.isMac()) {
            bar.setForeground(parent.getParent().getForeground());
        }
        bar.setLayoutData(LayoutDataBuilder.swtDefaults().create());
        this.addItem = new ToolItem(bar, SWT.PUSH);
        this.addItem.setText("Add custom field");
        this.addItem.addSelectionListener(new AddFieldListener(this));
        this.addItem.setImage(IconRegistry.getIcon(IconKey.FieldAdd));
        this.removeItem = new ToolItem(bar, SWT.PUSH);
        this.removeItem.setText("Remove custom field");
        this.removeItem.addSelectionListener(new RemoveFieldListener(this));
        this.removeItem.setImage(IconRegistry.getIcon(IconKey.FieldRemove));
        // The remove item starts disabled.
        this.removeItem.setEnabled(false);
        new ToolItem(bar, SWT.SEPARATOR | SWT.VERTICAL);
        this.moveUpItem = new ToolItem(bar, SWT.PUSH);
        this.moveUpItem.addSelectionListener(new MoveUpListener(this));
        this.moveUpItem.setImage(IconRegistry.getIcon(IconKey.MoveUp));
        this.moveDownItem = new ToolItem(bar, SWT.PUSH);
        this.moveDownItem.addSelectionListener(new MoveDownListener(this));
        this.moveDownItem.setImage(IconRegistry.getIcon(IconKey.MoveDown));
        new ToolItem(bar, SWT.SEPARATOR | SWT.VERTICAL);
        ToolItem selectAllItem = new ToolItem(bar, SWT.PUSH);
        selectAllItem.setText("Select all");
        selectAllItem.setImage(IconRegistry.getIcon(IconKey.SelectAll));
        selectAllItem.addSelectionListener(new SelectAllListener(this));
        ToolItem deSelectAllItem = new ToolItem(bar, SWT.PUSH);
        deSelectAllItem.setText("Deselect all");
        deSelectAllItem.setImage(IconRegistry.getIcon(IconKey.DeselectAll));
        deSelectAllItem.addSelectionListener(new DeselectAllListener(this));
        Label label = new Label(toolbarPanel, SWT.NONE);
        label.setText("Sort by:");
        label.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).align(SWT.RIGHT, SWT.CENTER).create());
        this.sortCombo = (Combo)WidgetFactory.combo.createWidget(toolbarPanel);
        // The combo holds exactly the SortOrder constant names. SortSelectionListener relies on
        // this to map the text back with valueOf.
        for (SortOrder sortField : SortOrder.values()) {
            this.sortCombo.add(sortField.name());
        }
        this.sortCombo.addSelectionListener(new SortSelectionListener(this));
    }

    public void setDataSource(ExportSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Applies the sort first, then moves the combo to the matching name. The combo holds every
     * SortOrder name, so indexOf finds it. SortSelectionListener calls this after a user choice;
     * subclasses can call it to set the sort in code.
     */
    protected void selectSortField(SortOrder sortField) {
        this.applySortField(sortField);
        this.sortCombo.select(this.sortCombo.indexOf(sortField.name()));
    }

    protected abstract void applySortField(SortOrder sortOrder);

    /**
     * The automatic scan lets the caller decide whether a failure opens an error dialog.
     */
    public void scanAutomatically(boolean showErrorDialogOnFailure) {
        this.runScan(ScanType.AUTO_SCAN, showErrorDialogOnFailure);
    }

    /**
     * A full scan always reports failures in a dialog. It is package-private, so only classes in
     * this package such as FullScanListener can start it.
     */
    final void startFullScan() {
        this.runScan(ScanType.FULL_SCAN, true);
    }

    /**
     * Shows the scan panel, then gives the scanner the source limited to scanType.numDocs
     * documents, with two callbacks. Both callbacks post their work to the UI thread through
     * runAsyncOnDefaultDisplay, because SWT widgets may only be touched there, and both return to
     * the fields panel. A source that is not a LimitableSource is not scanned at all, and the
     * field list and status text stay as they were.
     */
    private void runScan(ScanType scanType, boolean showErrorDialogOnFailure) {
        this.stackLayout.topControl = this.scanPanel;
        this.spinner.startAnimation();
        this.scanPanel.requestLayout();
        if (!(this.dataSource instanceof LimitableSource)) {
            // Nothing to scan: back to the fields panel, as a finished scan does.
            this.stackLayout.topControl = this.fieldsPanel;
            this.spinner.stopAnimation();
            this.contentPanel.layout();
            return;
        }
        this.scanLabel.setText(scanningMessage);
        this.scanLabel.requestLayout();
        // On failure the field list is emptied and the status reports zero documents and zero
        // fields, so an old result is not left beside a failed scan. The dialog appears only when
        // the caller asked for it.
        Consumer<Exception> onFailure =  (error -> {
            SwtHelper.runAsyncOnDefaultDisplay(() -> {
                // The panel can be disposed before the queued runnable runs, and touching disposed
                // widgets would throw.
                if (this.contentPanel.isDisposed()) {
                    return;
                }
                if (showErrorDialogOnFailure) {
                    MessageDialogs.showErrorWithCause(this.contentPanel.getShell(), "Error", "An error occurred while scanning documents.", error);
                }
                this.stackLayout.topControl = this.fieldsPanel;
                this.stopButton.setEnabled(true);
                this.setDisplayedFields(Collections.emptyList());
                this.showScanStatus(scanType, 0, 0);
                this.spinner.stopAnimation();
                this.contentPanel.layout();
            });
        });
        // Receives the root of the detected field tree and the number of documents the scanner
        // read.
        BiConsumer<RootDocument, Integer> onResult = (root, scannedDocuments) -> {
            SwtHelper.runAsyncOnDefaultDisplay(() -> {
                if (this.contentPanel.isDisposed()) {
                    return;
                }
                this.stackLayout.topControl = this.fieldsPanel;
                this.stopButton.setEnabled(true);
                // Walk the field tree depth-first in order, keeping only leaf fields
                List list = new ArrayList();
                // An ArrayDeque built from a collection keeps its order, and pop takes from the
                // head, so the first top-level field is handled first.
                Deque dq = new ArrayDeque(root.getChildren());
                while (!dq.isEmpty()) {
                    DocumentField df = (DocumentField) dq.pop();
                    if (df.hasChildren()) {
                        List dfList = new ArrayList(df.getChildren());
                        // Children are reversed before pushing so the first child ends up on top
                        // and is popped next, which keeps document order. Example: root children
                        // [a, b] where a has [x, y]. Popping a pushes y then x, leaving [x, y, b],
                        // so the leaves come out as x, y, b.
                        Collections.reverse(dfList);
                        for (DocumentField dflElem: (List<DocumentField>) dfList) {
                            dq.push(dflElem);
                        }
                    } else {
                        list.add(df);
                    }
                }
                // Only leaves reach the table, so list.size() is the field count shown in the
                // status text.
                this.setDisplayedFields(list);
                this.showScanStatus(scanType, scannedDocuments, list.size());
                this.spinner.stopAnimation();
                this.contentPanel.layout();
            });
        };
        // The scanner's results and errors come back only through the two callbacks; nothing is
        // returned here.
        this.scanner.scanSchema(((LimitableSource)this.dataSource)
                .getLimitedSource(scanType.numDocs), onResult, onFailure);
    }

    private void stopScanning() {
        this.scanner.cancel();
    }

    protected abstract FieldTable createFieldTable(Composite parent);

    protected abstract void addCustomField();

    protected abstract void removeCustomField();

    /**
     * Used by the MOD1 tick and untick key bindings; it hands a null element to the subclass's
     * setFieldsTicked.
     */
    protected void tickSelectedFields(boolean retValue) {
        this.setFieldsTicked(null, retValue);
    }

    protected abstract void setFieldsTicked(Object element, boolean ticked);

    protected abstract void moveFieldUp();

    protected abstract void moveFieldDown();

    protected abstract void selectAllFields(boolean select);

    /**
     * Builds a two-part status text. The first line gives the scanned document count and the
     * discovered field count. The advice that follows depends on the scan type and on whether the
     * source is a CursorNode, and only the CursorNode wording mentions cached documents. For
     * example, an automatic scan of another kind of source suggests "a full scan to search for
     * fields in all of the " followed by the source's type string in lower case. After a full scan
     * the text suggests another full scan instead.
     */
    protected void showScanStatus(ScanType scanType, int numDocsScanned, int numFields) {
        String msg = (scanType.equals(ScanType.AUTO_SCAN) ? "Automatic field detection scanned " : "The last full scan detected ") +
                TextUtils.pluralize(numDocsScanned, "document") +
                " and discovered " +
                TextUtils.pluralize(numFields, "field") + ".\n";
        if (this.dataSource instanceof CursorNode) {
            msg += "Press \"Add custom field\" to add fields that were not automatically detected or perform " +
                    (scanType.equals(ScanType.AUTO_SCAN) ?
                            "a full scan to search for fields in all of the cached " +
                            "documents" : "another full scan to refresh the results") +
                    " (this may take some time).\nAcme Explorer will only search for fields in cached documents.";
        } else {
            msg += "Press \"Add custom field\" to add fields that were not automatically detected or perform " + (
                    scanType.equals(ScanType.AUTO_SCAN) ?
                            "a full scan to search for fields in all of the " +
                            this.dataSource.getTypeString().toLowerCase() : "another full scan to refresh the results") +
                    " (this may take some time).";
        }
        this.statusLabel.setText(msg);
        this.statusLabel.requestLayout();
    }

    /**
     * Same two-part layout as showScanStatus, but the first line reports how many fields were
     * chosen before instead of scan results.
     */
    protected void showPreviousSelectionStatus(int numFields) {
        String msg = "You have previously selected " + TextUtils.pluralize(numFields, "field") + ".\n";
        if (this.dataSource instanceof CursorNode) {
            msg += "Press \"Add custom field\" to add fields that were not previously selected or perform a full " +
                    "scan to search for fields in all of the cached documents (this may take some time).\n" +
                    "Acme Explorer will only search for fields in cached documents.";
        } else {
            msg += "Press \"Add custom field\" to add fields that were not previously selected or perform a full " +
                    "scan to search for fields in all of the " + this.dataSource.getTypeString().toLowerCase() +
                    " (this may take some time).";
        }
        this.statusLabel.setText(msg);
        this.statusLabel.requestLayout();
    }

    protected abstract void setDisplayedFields(List fields);

    /**
     * Returns true only if a filter was present and is now cleared, after refreshing the table and
     * moving focus to it. It does nothing and returns false when the box is null, disposed or
     * holds no filter.
     */
    public boolean clearFilter() {
        if (!SwtHelper.isWidgetNullOrDisposed(this.filterText) && this.filterText.getFilterText().isPresent()) {
            this.filterText.clearFilterText();
            this.fieldTable.refresh();
            this.fieldTable.getTable().setFocus();
            return true;
        }
        return false;
    }

    /**
     * Tolerates the spinner not having been created yet.
     */
    public void stopSpinner(){
        if (this.spinner != null)
            this.spinner.stopAnimation();
    }
}
