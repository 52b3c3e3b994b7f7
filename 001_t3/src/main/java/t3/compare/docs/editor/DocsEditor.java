/*
 * Shows the differences found by a comparison and lets the user synchronize them. The panel holds
 * a summary label, a paged table of rows, two document trees side by side and a row of buttons.
 * Callers set the connections, locations and config, then setStatistics fills the full row list;
 * the table only ever shows the current page. Selecting one row loads both documents on a
 * background thread and shows them, compared, back on the UI thread. A sync runs on its own
 * thread, writes to or deletes from the opposite collection, and reports each row back through
 * markSynchronized, removeDocument and onProgress. Both tasks share currentOperation.
 */
package t3.compare.docs.editor;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;
import app.utils.docsview.DocumentChange;
import app.utils.docsview.DocumentChangeType;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import t3.compare.DocumentComparator;
import t3.compare.core.MatchStatistics;
import t3.compare.model.CompareFlags;
import t3.compare.model.ComparisonConfig;
import t3.compare.model.FieldSet;
import t3.compare.model.ObjectLocation;
import t3.core.sync.ui.CopyResultView;
import t3.utils.NamedThread;
import t3.utils.bson2.BsonConverter;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.json.mongo.ExtendedJsonParser;
import t3.utils.sync.SyncLocation;
import t3.utils.widgets.SwtHelper;

/**
 * The differences found by a comparison: a page of the differing pairs and one-sided documents,
 * and for the selected row the source and target documents side by side with their differing
 * fields marked. The chosen rows can be synchronized in either direction: the documents of one side
 * replace their counterparts on the other, and documents found only on the other side are removed
 * there.
 */
public class DocsEditor extends Composite implements CopyResultView {

    /** One row of the list: a differing pair, or a document found on one side only. */
    static final class Row {
        /**
         * Label shown in the Difference column: "Differing", "Source only" or "Target only".
         */
        final String kind;
        /**
         * _id on each side; null on the side where the document does not exist, which load and
         * synchronizeSelection both test.
         */
        final Object sourceId;
        final Object targetId;
        /**
         * Filled in by showSelectedRow and replaced by replaceDocument and onFieldReplaced; null
         * until loaded or when no document was found.
         */
        RootDocument source;
        RootDocument target;
        /**
         * Text of the State column; empty until the row is synchronized.
         */
        String state = "";

        Row(String kind, Object sourceId, Object targetId) {
            this.kind = kind;
            this.sourceId = sourceId;
            this.targetId = targetId;
        }

        /**
         * Any location other than SOURCE gives the target document; findRow matches documents by
         * identity through this.
         */
        RootDocument get(SyncLocation location) {
            return location == SyncLocation.SOURCE ? source : target;
        }
    }

    /**
     * Without it both sync buttons stay disabled, whatever else holds.
     */
    private final boolean editable;

    private MongoConnection sourceConnection;
    private MongoConnection targetConnection;
    private ObjectLocation sourceLocation;
    private ObjectLocation targetLocation;
    private ComparisonConfig config;
    /**
     * Raw list of dotted field paths joined into the summary; setDifferenceStats turns null into
     * an empty list.
     */
    private List differingFields = new ArrayList();
    /**
     * Every row, not just the shown page; pageRows cuts the page out of it.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Index into rows of the first shown row.
     */
    private int skip;
    /**
     * Page size; zero or less turns paging off and shows every row from skip on.
     */
    private int limit = 50;

    /**
     * Fields drawn with a "* " prefix in both trees; entries are only added, through
     * markFieldModified.
     */
    private final Set<DocumentField> modifiedFields = new HashSet<>();
    /**
     * Token of the running load or sync; finishOperation clears it.
     */
    private DocumentChange currentOperation;
    /**
     * Row whose documents are in the trees, so removeDocument can clear them and onFieldReplaced
     * can redraw them.
     */
    private Row shownRow;

    private final Label summaryLabel;
    private final Label statusLabel;
    private final TableViewer rowViewer;
    private final TreeViewer sourceTree;
    private final TreeViewer targetTree;
    private final Button previousButton;
    private final Button nextButton;
    private final Button syncToTargetButton;
    private final Button syncToSourceButton;

    /**
     * The layout from top to bottom is: summary, a vertical sash with the table above the two
     * trees, then the button row.
     */
    public DocsEditor(Composite parent, boolean editable) {
        super(parent, SWT.NONE);
        this.editable = editable;
        setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());

        summaryLabel = new Label(this, SWT.WRAP);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(summaryLabel);

        SashForm sash = new SashForm(this, SWT.VERTICAL);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(sash);

        rowViewer = new TableViewer(sash, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        rowViewer.getTable().setHeaderVisible(true);
        rowViewer.setContentProvider(ArrayContentProvider.getInstance());
        column("Difference", 140, row -> row.kind);
        column("Source _id", 220, row -> row.sourceId == null ? "" : String.valueOf(row.sourceId));
        column("Target _id", 220, row -> row.targetId == null ? "" : String.valueOf(row.targetId));
        column("State", 120, row -> row.state);
        // Any selection change starts a load, but showSelectedRow ignores a selection of anything
        // other than one row.
        rowViewer.addSelectionChangedListener(event -> showSelectedRow());
        rowViewer.getTable().addListener(SWT.FocusIn, event -> onActivated());

        SashForm documents = new SashForm(sash, SWT.HORIZONTAL);
        sourceTree = documentTree(documents);
        targetTree = documentTree(documents);
        // The table gets one third of the height and the trees two thirds.
        sash.setWeights(new int[] { 1, 2 });

        Composite buttons = new Composite(this, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(buttons);
        // Five columns: the four buttons and the status label, which grabs the remaining width.
        buttons.setLayout(GridLayoutFactory.fillDefaults().numColumns(5).create());
        previousButton = button(buttons, "< Previous", () -> page(-1));
        nextButton = button(buttons, "Next >", () -> page(1));
        syncToTargetButton = button(buttons, "Sync selected to target", () -> synchronizeSelection(SyncLocation.SOURCE));
        syncToSourceButton = button(buttons, "Sync selected to source", () -> synchronizeSelection(SyncLocation.TARGET));
        statusLabel = new Label(buttons, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(statusLabel);
        // At this point no rows or connections exist, so every button starts disabled.
        updateButtons();
    }

    /**
     * Gives a column its text from a Row, so each column can be declared with a lambda.
     */
    private interface RowText {
        String text(Row row);
    }

    /**
     * The label provider casts each element to Row, which holds because the table input is always
     * a list of Rows.
     */
    private void column(String title, int width, RowText text) {
        TableViewerColumn column = new TableViewerColumn(rowViewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.text((Row) element);
            }
        });
    }

    private Button button(Composite parent, String text, Runnable action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.addListener(SWT.Selection, event -> action.run());
        return button;
    }

    /**
     * Builds one document tree. Its input is a document, and the top-level items are that
     * document's children.
     */
    private TreeViewer documentTree(Composite parent) {
        TreeViewer viewer = new TreeViewer(parent, SWT.BORDER | SWT.SINGLE);
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return getChildren(input);
            }

            @Override
            public Object[] getChildren(Object element) {
                // Anything that is not a DocumentField, a null input included, has no children, so
                // a missing document shows an empty tree.
                List children = element instanceof DocumentField ? ((DocumentField) element).getChildren() : null;
                return children == null ? new Object[0] : children.toArray();
            }

            @Override
            public Object getParent(Object element) {
                // No parent lookup is supported, so the tree can only be expanded from the top, as
                // expandAll does.
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return getChildren(element).length > 0;
            }
        });
        viewer.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                DocumentField field = (DocumentField) element;
                // Leaves show "name : value"; fields with children show the name only.
                String value = field.hasChildren() ? "" : " : " + field.getValue();
                return (modifiedFields.contains(field) ? "* " : "") + field.getName() + value;
            }

            @Override
            public Color getBackground(Object element) {
                DocumentField field = (DocumentField) element;
                // The colour comes from the match mode that the comparison in showRow set on the
                // field; without a match mode the default background is kept.
                return field.getMatchMode() == null ? null : field.getMatchMode().getSyncColour();
            }
        });
        return viewer;
    }

    /** Called when the view gets the focus; views that track the active tab override it. */
    public void onActivated() {
    }

    /**
     * Connections and locations are dereferenced by collection and projection, so both must be set
     * before a row is loaded or synced. None of these setters updates the buttons; that waits for
     * the next refreshRows or finishOperation.
     */
    public void setSourceConnection(MongoConnection sourceConnection) {
        this.sourceConnection = sourceConnection;
    }

    public void setTargetConnection(MongoConnection targetConnection) {
        this.targetConnection = targetConnection;
    }

    public void setLocations(ObjectLocation sourceLocation, ObjectLocation targetLocation) {
        this.sourceLocation = sourceLocation;
        this.targetLocation = targetLocation;
    }

    public void setConfig(ComparisonConfig config) {
        this.config = config;
    }

    /**
     * The dotted paths of the fields that differed anywhere; shown above the list.
     */
    public void setDifferenceStats(List differingFields) {
        // Null becomes an empty list, so updateSummary can call isEmpty safely.
        this.differingFields = differingFields == null ? new ArrayList() : differingFields;
        updateSummary();
    }

    /**
     * The page shown: rows from skip on, at most limit of them (0 or less shows all).
     */
    public void setDocumentLimit(int skip, int limit) {
        // A negative skip is raised to 0. A skip past the end is kept and yields an empty page.
        this.skip = Math.max(0, skip);
        this.limit = limit;
        refreshRows();
    }

    /**
     * Fills the list with the differing pairs, then the source-only and target-only documents.
     */
    public void setStatistics(MatchStatistics statistics) {
        // The old rows are discarded. Differing pairs come first, then source-only and target-only
        // documents, each group in the order the statistics give.
        rows.clear();
        // Each Pair holds the source _id first and the target _id second.
        for (Pair pair : (List<Pair>) statistics.getDiffering()) {
            rows.add(new Row("Differing", pair.getFirst(), pair.getSecond()));
        }
        for (Object id : statistics.getSourceOnly()) {
            rows.add(new Row("Source only", id, null));
        }
        for (Object id : statistics.getTargetOnly()) {
            rows.add(new Row("Target only", null, id));
        }
        // A new result always starts on the first page.
        skip = 0;
        updateSummary();
        refreshRows();
    }

    private void updateSummary() {
        if (isDisposed()) {
            return;
        }
        // For example, paths ["a", "b.c"] add the line "Fields that differ: a, b.c"; with no paths
        // only the count is shown.
        String fields = differingFields.isEmpty() ? "" : "\nFields that differ: " + StringUtils.join(differingFields, ", ");
        summaryLabel.setText(rows.size() + " documents differ or exist on one side only." + fields);
        // The wrapped label can change height, so the whole panel is laid out again.
        layout(true, true);
    }

    /**
     * The result is a view of rows. For example, with 120 rows, skip 100 and limit 50 it is rows
     * 100 to 119; with skip 200 both ends clamp to 120 and the page is empty.
     */
    private List<Row> pageRows() {
        if (limit <= 0) {
            return rows.subList(Math.min(skip, rows.size()), rows.size());
        }
        return rows.subList(Math.min(skip, rows.size()), Math.min(skip + limit, rows.size()));
    }

    /**
     * Moves by one page and clamps the result to between 0 and the last row index. With skip 30
     * and limit 50, Previous gives max(0, -20) = 0. From skip 50 with 120 rows, Next gives
     * min(100, 119) = 100.
     */
    private void page(int direction) {
        if (limit > 0) {
            skip = Math.max(0, Math.min(skip + direction * limit, Math.max(0, rows.size() - 1)));
            refreshRows();
        }
    }

    private void refreshRows() {
        if (isDisposed()) {
            return;
        }
        // The page is copied because a subList view of rows would fail once removeDocument changes
        // rows while the table still holds it.
        rowViewer.setInput(new ArrayList<>(pageRows()));
        updateButtons();
    }

    private void updateButtons() {
        // Previous needs paging and a page other than the first. Next needs rows beyond the
        // current page. The sync buttons do not check the selection, which synchronizeSelection
        // does itself.
        previousButton.setEnabled(limit > 0 && skip > 0);
        nextButton.setEnabled(limit > 0 && skip + limit < rows.size());
        boolean connected = sourceConnection != null && targetConnection != null;
        syncToTargetButton.setEnabled(editable && connected && !rows.isEmpty());
        syncToSourceButton.setEnabled(editable && connected && !rows.isEmpty());
    }

    private List<Row> selectedRows() {
        // The elements are Rows because the table input is a list of Rows.
        return ((IStructuredSelection) rowViewer.getSelection()).toList();
    }

    private MongoCollection<Document> collection(SyncLocation location) {
        MongoConnection connection = location == SyncLocation.SOURCE ? sourceConnection : targetConnection;
        ObjectLocation where = location == SyncLocation.SOURCE ? sourceLocation : targetLocation;
        // Opens the side's database and collection on that side's client for each call.
        return connection.getMongoClient().getDatabase(where.getDatabase()).getCollection(where.getCollection());
    }

    private Document projection(SyncLocation location) {
        ObjectLocation where = location == SyncLocation.SOURCE ? sourceLocation : targetLocation;
        // An empty projection document makes the find return whole documents. A projection that
        // fails to parse is logged and falls back to the same.
        if (StringUtils.isBlank(where.getProjection())) {
            return new Document();
        }
        try {
            return BsonConverter.toDocument(new ExtendedJsonParser().parseDocument(where.getProjection(), false));
        } catch (Exception e) {
            Logger.warn(e, "Unable to parse projection " + where.getProjection());
            return new Document();
        }
    }

    /**
     * A null id, as on the empty side of a one-sided row, gives null without a query; an _id that
     * is no longer found also gives null.
     */
    private RootDocument load(SyncLocation location, Object id) {
        if (id == null) {
            return null;
        }
        Document document = collection(location).find(Filters.eq("_id", id)).projection(projection(location)).first();
        return document == null ? null : BsonConverter.toRootField(document);
    }

    /**
     * Loads the selected row's documents in the background and shows them with their differences
     * marked.
     */
    private void showSelectedRow() {
        List<Row> selected = selectedRows();
        // With no rows or several rows selected, or without both connections, the trees keep what
        // they show.
        if (selected.size() != 1 || sourceConnection == null || targetConnection == null) {
            return;
        }
        Row row = selected.get(0);
        // A fresh token for this load, so a result that arrives after another load or sync has
        // started can be recognised.
        DocumentChange operation = new DocumentChange();
        setCurrentOperation(operation);
        statusLabel.setText("Loading documents...");
        // The finds block, so they run off the UI thread.
        new NamedThread(() -> {
            try {
                RootDocument source = load(SyncLocation.SOURCE, row.sourceId);
                RootDocument target = load(SyncLocation.TARGET, row.targetId);
                asyncExecOnUiThread(() -> {
                    // A result for a selection the user has already left is dropped instead of
                    // overwriting the newer one.
                    if (!isCurrentRequest(operation)) {
                        return;
                    }
                    // Keeping the documents on the row lets findRow and setSelection later match
                    // them by identity.
                    row.source = source;
                    row.target = target;
                    showRow(row);
                    finishOperation();
                });
            } catch (Exception e) {
                // showFailure also runs finishOperation, so a failed load leaves no pending status
                // text.
                asyncExecOnUiThread(() -> showFailure("Failed to load documents", e));
            }
        }, "DocsEditor::load").start();
    }

    private void showRow(Row row) {
        shownRow = row;
        // A one-sided row is shown without comparing, with one tree empty.
        if (row.source != null && row.target != null) {
            // Ignore fields apply only under the IGNORE_FIELDS flag; otherwise an empty set is
            // passed. The comparison marks the fields whose colours the trees then show.
            FieldSet ignored = config != null && config.getFlags() == CompareFlags.IGNORE_FIELDS ? config.getIgnoreFields() : new FieldSet();
            new DocumentComparator(config).compare(row.source, row.target, ignored);
        }
        sourceTree.setInput(row.source);
        targetTree.setInput(row.target);
        sourceTree.expandAll();
        targetTree.expandAll();
    }

    /**
     * Writes the chosen side's documents of the selected rows over their counterparts and removes
     * the documents that exist only on the other side.
     */
    private void synchronizeSelection(SyncLocation from) {
        // The selection is copied because the background thread iterates it while the user may
        // change the table.
        List<Row> selected = new ArrayList<>(selectedRows());
        if (selected.isEmpty()) {
            showMessage("Synchronize Documents", "Select the documents to synchronize first.");
            return;
        }
        String direction = from == SyncLocation.SOURCE ? "source to target" : "target to source";
        // Declining the confirmation ends the call without any change.
        if (!MessageDialogs.showConfirm(getShell(), "Synchronize Documents",
                "Synchronize " + selected.size() + " selected documents from " + direction + "?\n"
                        + "Documents that exist only in the " + (from == SyncLocation.SOURCE ? "target" : "source") + " collection are removed there.")) {
            return;
        }
        DocumentChange operation = new DocumentChange();
        setCurrentOperation(operation);
        SyncLocation to = from.getOppositeLocation();
        new NamedThread(() -> {
            // Counted on the worker thread and copied into effectively final locals before being
            // handed to UI callbacks.
            int synced = 0;
            int removed = 0;
            try {
                for (Row row : selected) {
                    Object fromId = from == SyncLocation.SOURCE ? row.sourceId : row.targetId;
                    Object toId = from == SyncLocation.SOURCE ? row.targetId : row.sourceId;
                    // No document on the side being copied from means the row exists only on the
                    // other side, so the counterpart is deleted there. For example, syncing to the
                    // target with a "Target only" row deletes that _id from the target.
                    if (fromId == null) {
                        collection(to).deleteOne(Filters.eq("_id", toId));
                        removed++;
                        // The Row itself is passed, so findRow returns it directly.
                        asyncExecOnUiThread(() -> removeDocument(row, to));
                    } else {
                        // Read without the projection, so the whole document, not only the shown
                        // fields, is written to the other side.
                        Document document = collection(from).find(Filters.eq("_id", fromId)).first();
                        if (document == null) {
                            // A document deleted since the comparison is skipped; it adds to no
                            // counter and posts no progress.
                            continue;
                        }
                        // A document matched by other key fields keeps its own _id on the other side.
                        if (toId != null) {
                            document.put("_id", toId);
                        }
                        // The upsert inserts when nothing matches, so a "Source only" row synced
                        // to the target is inserted there under its source _id.
                        collection(to).replaceOne(Filters.eq("_id", document.get("_id")), document, new ReplaceOptions().upsert(true));
                        synced++;
                        asyncExecOnUiThread(() -> markSynchronized(row, from));
                    }
                    // Progress counts only rows actually written or deleted, so skipped rows leave
                    // it below the total.
                    int done = synced + removed;
                    asyncExecOnUiThread(() -> onProgress(done, selected.size()));
                }
                // For example, 3 writes and 1 delete towards the target give "Synchronized 3
                // documents from source to target." followed by "Removed 1 document from the
                // target."
                String message = "Synchronized " + synced + (synced == 1 ? " document" : " documents") + " from " + direction + "."
                        + (removed > 0 ? "\nRemoved " + removed + (removed == 1 ? " document" : " documents") + " from the " + (to == SyncLocation.SOURCE ? "source" : "target") + "." : "");
                asyncExecOnUiThread(() -> {
                    finishOperation();
                    showInfo("Synchronized Documents", message);
                    // Reloads the selected row, so the trees show the state after the writes.
                    showSelectedRow();
                });
            } catch (Exception e) {
                // An exception ends the loop; rows handled before it keep their writes and their
                // row updates.
                asyncExecOnUiThread(() -> showFailure("Failed to synchronize documents", e));
            }
        }, "DocsEditor::sync").start();
    }

    /**
     * A Row is returned as is. Any other object is matched by identity against the loaded document
     * of the given side; null and unmatched objects give null.
     */
    private Row findRow(Object document, SyncLocation location) {
        if (document instanceof Row) {
            return (Row) document;
        }
        for (Row row : rows) {
            if (document != null && document == row.get(location)) {
                return row;
            }
        }
        return null;
    }

    /**
     * The document at the given side has replaced its counterpart on the other side.
     */
    public void replaceDocument(Object document, SyncLocation location, Object counterpart) {
        // Afterwards both sides of the row hold the same document object; the counterpart argument
        // is not read here.
        Row row = findRow(document, location);
        if (row == null) {
            return;
        }
        if (location == SyncLocation.SOURCE) {
            row.target = row.source;
        } else {
            row.source = row.target;
        }
        row.state = "Synchronized";
        // Only this row's labels are redrawn.
        rowViewer.refresh(row);
    }

    /**
     * The document was deleted from the given side; its row leaves the list.
     */
    public void removeDocument(Object document, SyncLocation location) {
        Row row = findRow(document, location);
        if (row == null) {
            return;
        }
        // The row leaves the full list, so the summary count drops and the page is recomputed;
        // removing the last row of the last page can leave that page empty.
        rows.remove(row);
        if (row == shownRow) {
            sourceTree.setInput(null);
            targetTree.setInput(null);
            shownRow = null;
        }
        updateSummary();
        refreshRows();
    }

    /**
     * The document at the given side was written to the other side.
     */
    public void markSynchronized(Object document, SyncLocation location) {
        // Unknown documents are ignored.
        Row row = findRow(document, location);
        if (row != null) {
            row.state = "Synchronized";
            rowViewer.refresh(row);
        }
    }

    @Override
    public void markFieldModified(DocumentField field) {
        // The set only grows, and the mark is drawn through the label provider; refresh(true)
        // redraws every label in both trees.
        modifiedFields.add(field);
        sourceTree.refresh(true);
        targetTree.refresh(true);
    }

    @Override
    public void setSelection(RootDocument document) {
        // A null document clears the selection. Otherwise the first row whose loaded document is
        // that same object is selected and revealed, which fires showSelectedRow again; rows whose
        // documents were never loaded cannot match.
        if (document == null) {
            rowViewer.setSelection(StructuredSelection.EMPTY);
            return;
        }
        for (Row row : rows) {
            if (row.source == document || row.target == document) {
                rowViewer.setSelection(new StructuredSelection(row), true);
                return;
            }
        }
    }

    @Override
    public void showFailure(String title, Throwable error) {
        // The operation is finished before the dialog opens; a null error gives a null message.
        finishOperation();
        showErrorDialog(title, error == null ? null : error.getMessage(), error);
    }

    @Override
    public void onDocumentRemoved(DocumentField deletedField) {
        // These document events only redraw the trees; the row list is left as it is.
        refreshTrees();
    }

    @Override
    public void onDocumentChanged(DocumentField document, DocumentChangeType operation) {
        refreshTrees();
    }

    @Override
    public void onDocumentLoaded(DocumentField document) {
        refreshTrees();
    }

    @Override
    public void onDocumentFailed(DocumentField field, Object result, Throwable exception) {
        // Reported like a failed load, through showFailure.
        showFailure("Failed to load document", exception);
    }

    @Override
    public void onDocumentFailed(DocumentField field, String errorMsg, Throwable exception) {
        // Unlike the other overload, the given message is shown instead of the exception's.
        finishOperation();
        showErrorDialog("Failed to update document", errorMsg, exception);
    }

    @Override
    public void onFieldLoaded(RootDocument field) {
        refreshTrees();
    }

    @Override
    public void onFieldReplaced(RootDocument field, RootDocument result) {
        // Every row holding the old document on either side gets the new one, matched by identity;
        // the shown row is then compared and drawn again.
        for (Row row : rows) {
            if (row.source == field) {
                row.source = result;
            }
            if (row.target == field) {
                row.target = result;
            }
        }
        if (shownRow != null) {
            showRow(shownRow);
        }
    }

    /**
     * Events can arrive after the panel is closed, so disposed trees are skipped.
     */
    private void refreshTrees() {
        if (!isDisposed()) {
            sourceTree.refresh(true);
            targetTree.refresh(true);
        }
    }

    /**
     * Loads the selected row's documents again.
     */
    @Override
    public void perform() {
        // Used by the refresh paths below to reload after an error or a confirmed prompt.
        showSelectedRow();
    }

    @Override
    public void onProgress(long finishedOperations, long totalOperations) {
        // For example, 3 of 10 rows done shows "3 / 10".
        if (!statusLabel.isDisposed()) {
            statusLabel.setText(finishedOperations + " / " + totalOperations);
        }
    }

    @Override
    public void asyncExecOnUiThread(Runnable r) {
        // Every result from a worker thread reaches the widgets through here, so widgets are only
        // touched on the UI thread.
        SwtHelper.asyncExecIfAlive(this, r);
    }

    @Override
    public void showInfo(String title, String message) {
        // showInfo and showMessage open the same information dialog.
        MessageDialogs.showInformation(getShell(), title, message);
    }

    @Override
    public void showMessage(String title, String message) {
        MessageDialogs.showInformation(getShell(), title, message);
    }

    @Override
    public void showPromptRefresh(String title, String message, boolean askRefresh) {
        // With askRefresh, the documents are reloaded only if the user confirms; otherwise the
        // message is shown alone.
        if (askRefresh) {
            if (MessageDialogs.showConfirm(getShell(), title, message + "\n\nReload the documents?")) {
                perform();
            }
        } else {
            showMessage(title, message);
        }
    }

    @Override
    public void showErrorRefresh(String title, Throwable throwable) {
        // A missing title becomes "Operation failed", and the documents are reloaded after the
        // dialog.
        showFailure(title == null ? "Operation failed" : title, throwable);
        perform();
    }

    @Override
    public void finishOperation() {
        // The token is cleared first; if the label is disposed, the status text and buttons are
        // left untouched.
        currentOperation = null;
        if (!statusLabel.isDisposed()) {
            statusLabel.setText("");
            updateButtons();
        }
    }

    @Override
    public DocumentChange getCurrentOperation() {
        return currentOperation;
    }

    @Override
    public void setCurrentOperation(DocumentChange currentOperation) {
        // Set by showSelectedRow and synchronizeSelection before each background task starts.
        this.currentOperation = currentOperation;
    }

    @Override
    public void showErrorDialog(String title, String message, Throwable t) {
        MessageDialogs.showErrorWithCause(getShell(), title, message, t);
    }

    @Override
    public void showFieldUpdateError(DocumentField field, Object previous, Throwable t) {
        // The field's previous value is put back before the error is shown, and the trees are
        // redrawn with it.
        field.setValue(previous);
        showFailure("Failed to update field", t);
        refreshTrees();
    }

    @Override
    public void showRenameError(DocumentField field, String previous, Throwable t) {
        // The field's previous name is put back before the error is shown, and the trees are
        // redrawn.
        field.setName(previous);
        showFailure("Failed to rename field", t);
        refreshTrees();
    }
}
