/*
 * Shows a page of documents as one block of JSON text in a console widget and maps text offsets
 * back to the documents they came from. setDocuments renders each document in the current export
 * format and joins the results. It records each document's start offset and character range, and
 * it gives regions for OBJECT_ID fields to the console as extra data. Selection queries, key
 * binding predicates and the state builder all read those two maps, so they reflect the last
 * setDocuments call. The listeners attached in the constructor call back into this view and the
 * host, and caret moves go through a private StyledText method reached by reflection.
 */
package app.utils.docsview;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.eclipse.jface.text.Region;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.pmw.tinylog.Logger;

import app.utils.document.RootDocument;
import app.utils.document.DocumentCollection;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.DocumentRenderer;
import t3.utils.JsonNode;
import t3.utils.ValueFormat;
import t3.utils.export.ExportFormat;
import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class JsonView extends Composite implements ReadOnlyAware {

    // Properties ------------------------------------------------------------

    final ConsoleModel consoleModel;
    /**
     * Last text loaded into the console and stays null until the first page is set; setDocuments
     * compares new content against it to skip reloading identical text.
     */
    private String currentText;
    /**
     * Format setDocuments renders each document with; a change takes effect only at the next
     * setDocuments call.
     */
    private ExportFormat exportFormat = ExportFormat.JSON_MONGO_SHELL;
    /**
     * Handle to StyledText.doMouseLocationChange, made accessible in the constructor and invoked
     * by adjustCaret.
     */
    private Method mouseLocationMethod;

    protected final ResultsViewHost host;
    protected DocumentRenderer renderer;
    /**
     * Maps each document's start offset in the console text to the document; being sorted,
     * iteration follows display order.
     */
    protected TreeMap documentStarts = new TreeMap();
    /**
     * Maps each document to a Point whose x is its start offset and y its exclusive end offset,
     * marker line included, rather than a width and height.
     */
    protected HashMap documentRanges = new HashMap();

    // Constructor -----------------------------------------------------------

    public JsonView(Composite parent, int style, ResultsViewHost host, DocumentRenderer renderer) {

        super(parent, style);
        this.host = host;
        this.renderer = renderer;

        // The lookup happens once per view, so a missing method fails construction at once instead
        // of at the first caret move.
        try {
            this.mouseLocationMethod = StyledText.class.getDeclaredMethod(
                "doMouseLocationChange",
                int.class,
                int.class,
                boolean.class
            );
            // Needed because the method is private to StyledText.
            this.mouseLocationMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(
                "Could not obtain accessor to private SWT method 'StyledText.doMouseLocationChange(int,int,boolean)'." +
                " Please update the method doMouseLocationChange() accordingly to reflect the latest changes in SWT.",
                e
            );
        }

        this.setLayout(LayoutBuilder.create().numColumns(1).equalWidth(false).spacing(0, 0).extendedMargins(0, 0, 0, 0).build());
        // The view itself is passed both as the owning view and as the parent composite.
        this.consoleModel = new JsonConsoleModel(this, this, SWT.BORDER, ScriptLanguage.JAVA_JSON, 5);

        this.consoleModel.setLayoutData(
            LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build()
        );

        // currentText is still null here, so nothing is loaded; content arrives through
        // setDocuments.
        applyCurrentText();

        // Bindings are built once; their predicates receive the view state built at each key
        // press, and some also query the live selection.
        KeyBindingMap bindings = buildKeyBindings(host);

        this.consoleModel.getViewer().getTextWidget().addKeyListener(new JsonKeyListener(this, bindings));

        this.consoleModel.getViewer().getTextWidget().addSelectionListener(new JsonSelectionListener(this, host));

        this.consoleModel.getViewer().getTextWidget().addMouseListener(new JsonMouseListener(this, host));
    }

    // Public API ------------------------------------------------------------

    @Override
    public boolean isReadOnly() {
        return this.host.isReadOnly();
    }

    /**
     * Moves the caret to the given mouse coordinates by invoking the
     * private StyledText method through reflection.
     * 
     * @param x        The x coordinate of the mouse event.
     * @param y        The y coordinate of the mouse event.
     * @param dragging Passed on as the method's boolean argument.
     */
    final void adjustCaret(int x, int y, boolean dragging) {

        try {
            // The listener passes false for dragging; any failure, including an exception thrown
            // inside the SWT method, is logged and leaves the caret where it was.
            this.mouseLocationMethod.invoke(this.consoleModel.getViewer().getTextWidget(), x, y, dragging);
        } catch (Exception e) {
            Logger.error(e, "Could not adjust caret based on mouse coordinates.");
        }
    }

    public Menu getContextMenu() {
        return this.consoleModel.getContextMenu();
    }

    private void setCurrentText(String text) {
        // Storing before applying keeps currentText equal to the shown text, which the equality
        // check in setDocuments depends on.
        this.currentText = text;
        applyCurrentText();
    }

    private void applyCurrentText() {
        // Loading is skipped while either the console or the text is null.
        if (this.consoleModel != null && this.currentText != null) {
            this.consoleModel.initDocument(this.currentText);
        }
    }

    public void attachFocusListener(FocusListener listener) {

        StyledText textWidget = this.consoleModel.getViewer().getTextWidget();

        // A missing or disposed widget is skipped, so the listener is simply not attached.
        if (textWidget != null && !textWidget.isDisposed()) {
            textWidget.addFocusListener(listener);
        }
    }

    public ConsoleModel getConsoleModel() {
        return this.consoleModel;
    }

    /**
     * Rebuilds the whole console text from the collection; with preserveScroll true the top
     * visible line is restored after reloading. If rendering runs out of memory, a fixed message
     * replaces the text and both maps are emptied, so selection queries then find no document.
     */
    public void setDocuments(DocumentCollection docs, boolean preserveScroll) {

        StringBuilder sb = new StringBuilder();
        int charCount = 0;
        // Both maps are cleared up front, so they describe the new page even when the text turns
        // out unchanged and no reload happens.
        this.documentStarts.clear();
        this.documentRanges.clear();
        HashMap annotationRegions = new HashMap();

        try {
            for (int i = 0; i < docs.getChildren().size(); i++) {

                RootDocument doc = (RootDocument) docs.getChildren().get(i);
                // Documents with the frozen flag get a marker comment line before their JSON, and
                // its length shifts every later offset.
                String newDocMarker = doc.frozen ? "// Newly added document\n" : "";
                sb.append(newDocMarker);
                // Binary values are cut off in the rendered text; the returned node also holds
                // per-field start and end offsets relative to its own text.
                JsonNode json = this.renderer.forFormat(this.exportFormat).render(doc, ValueFormat.CUT_OFF_BINARY_BLOBS);
                String jsonString = json.text + "\n";
                sb.append(jsonString);
                // Both entries use charCount, the offset before the marker, so a range covers the
                // marker line and trailing newline. Example: an unmarked first document with 40
                // characters of JSON gets range (0,41); a marked second one starts at 41, with its
                // JSON at 65 after the 24-character marker.
                documentStarts.put(charCount, doc);
                documentRanges.put(doc, new Point(charCount, charCount + newDocMarker.length() + jsonString.length()));

                // Only OBJECT_ID fields get annotation regions.
                for (DocumentField field : (List<DocumentField>) doc.getFieldsOfType(FieldType.OBJECT_ID, true)) {
                    Integer start = (Integer) json.startOffsets.get(field);
                    Integer end = (Integer) json.endOffsets.get(field);
                    // Fields lacking either offset are skipped; a region starts at the document
                    // start plus marker length plus the field's local start, and its length is end
                    // minus start.
                    if (start != null && end != null) {
                        annotationRegions.put(new Region(charCount + newDocMarker.length() + start.intValue(), end.intValue() - start.intValue()), field);
                    }
                }

                charCount += newDocMarker.length() + jsonString.length(); // Increase the character count for the next entry
            }
        } catch (OutOfMemoryError e) {
            // Requests garbage collection after the failed build; the partial text is discarded.
            System.gc();
            sb = new StringBuilder("Current page is too large for JSON view.\n\nPlease switch to tree or table view.");
            documentStarts.clear();
            documentRanges.clear();
        }

        String newContent = sb.toString();

        // On unchanged text the method returns early, leaving separators, annotation regions and
        // scroll position as they were.
        if (newContent.equals(this.currentText)) {
            return;
        }

        // The top line is read before reloading so it can be restored afterwards.
        int oldTopIndex = this.consoleModel.getViewer().getTopIndex();

        Set documentOffsets;

        // No separators are drawn for the JSON_MONGOEXPORT format or when the page has no
        // documents.
        if (this.exportFormat.equals(ExportFormat.JSON_MONGOEXPORT)) {
            documentOffsets = Collections.emptySet();
        } else if (documentStarts.isEmpty()) {
            documentOffsets = Collections.emptySet();
        } else {
            Integer firstEntry = (Integer) documentStarts.firstKey();
            // Excluding the first key puts separators only between documents. Example: starts 0,
            // 41 and 90 give separators at 41 and 90.
            documentOffsets = new HashSet(documentStarts.navigableKeySet().tailSet(firstEntry, false));
        }

        this.consoleModel.setSeparators(documentOffsets);
        setCurrentText(newContent);
        this.consoleModel.setSeparators(documentOffsets);
        // Annotation regions map each Region back to its DocumentField.
        this.consoleModel.setExtraData(annotationRegions);

        if (preserveScroll) {
            this.consoleModel.getViewer().setTopIndex(oldTopIndex);
        }
    }

    public void setExportFormat(ExportFormat format) {
        this.exportFormat = format;
    }

    /**
     * Walks documents in offset order and returns the first whose range the selection spans at its
     * start, spans at its end, or begins inside; null if none. getSelection gives start and end
     * offsets. Example: ranges (0,41) and (41,100) with the caret at 50 match only the second
     * document.
     */
    public RootDocument getDocumentAtSelection() {

        Point currentSelection = this.consoleModel.getViewer().getTextWidget().getSelection();

        // Check if we cross one or more document start points
        for (Map.Entry entry : (Set<Map.Entry>) this.documentStarts.entrySet()) {

            int x = (Integer) entry.getKey();
            int consoleLen = ((Point) this.documentRanges.get(entry.getValue())).y;

            if ((currentSelection.x < x && currentSelection.y > x) || (currentSelection.y > consoleLen && currentSelection.x < consoleLen) || (currentSelection.x >= x && currentSelection.x < consoleLen))
                return (RootDocument) entry.getValue();
        }

        return null;
    }

    /**
     * Applies the same three tests but collects every match. Example: a selection from 30 to 60
     * over ranges (0,41) and (41,100) returns both documents.
     */
    public List getDocumentsInSelection() {

        List result = new ArrayList();

        Point currentSelection = this.consoleModel.getViewer().getTextWidget().getSelection();

        // Check if we cross one or more document start points
        for (Map.Entry entry : (Set<Map.Entry>) this.documentStarts.entrySet()) {

            int x = (Integer) entry.getKey();
            int consoleLen = ((Point) this.documentRanges.get(entry.getValue())).y;

            if ((currentSelection.x < x && currentSelection.y > x) || (currentSelection.y > consoleLen && currentSelection.x < consoleLen) || (currentSelection.x >= x && currentSelection.x < consoleLen)) {
                result.add((RootDocument) entry.getValue());
            }
        }

        return result;
    }

    /**
     * Returns a new list holding the same document objects that are in the selection; the
     * documents themselves are not duplicated.
     */
    public List copySelectedDocuments() {

        List copied = new ArrayList();

        for (RootDocument doc : (List<RootDocument>) getDocumentsInSelection()) {
            copied.add(doc);
        }

        return copied;
    }

    public List emptyDocumentList() {
        // Each call returns a new, mutable list.
        return new ArrayList();
    }

    public int countSelectedDocuments() {
        return this.getDocumentsInSelection().size();
    }

    /**
     * Recomputes the selection on every call, so predicates using it see the selection at
     * key-press time.
     */
    private boolean hasMultipleSelected() {
        return (this.countSelectedDocuments() > 1);
    }

    /**
     * Builds the list of states for the JSON view.
     * 
     * @return Set of enabled and disabled states for the given view.
     */
    DocsViewState buildViewState() {

        DocsViewState state = new DocsViewState(this);

        boolean multipleSelected = hasMultipleSelected();

        state.setExportDocs(
            // We can enable export if there are populated documents.
            !this.documentStarts.isEmpty()
        );

        // Always allow refresh.
        state.setRefresh(true);

        // Allow adding documents at any time.
        state.setAddDoc(true);

        // Forbid refreshing documents.
        state.setRefreshDoc(false);

        // Forbid copying documents by default, and only allow under certain circumstances.
        state.setCopyDoc(false);

        // Forbid copying values.
        state.setCopyValue(false);

        // Several selected documents enable only bulk remove and copy; single-document actions
        // need one document under the selection, and with none the remaining flags stay as
        // DocsViewState sets them.
        if (multipleSelected) {
            state.setRemoveMultiple(true);
            state.setCopyMultipleDocs(true);
        } else if (getDocumentAtSelection() != null) {
            state.setDeleteDoc(true);
            state.setCopyDoc(true);
            state.setEditJson(true);
            state.setViewJson(true);
        }

        return state;
    }

    /**
     * Constructs the JSON-specific key bindings.
     * 
     * @return Populated bindings map.
     */
    private KeyBindingMap buildKeyBindings(ResultsViewHost host) {

        KeyBindingMap bindings = new KeyBindingMap();

        // JSON-specific bindings.
        bindings.bindKey(SWT.MOD1 | SWT.ALT, '1').then(host::showTreeView);
        // MOD1 is SWT's primary platform modifier; the three view switches carry no condition and
        // fire in any state.
        bindings.bindKey(SWT.MOD1 | SWT.ALT, '2').then(host::showTableView);
        bindings.bindKey(SWT.MOD1 | SWT.ALT, '3').then(host::showJsonView);
        // Edit and view also require at most one selected document, rechecked from the live
        // selection rather than the state.
        bindings.bindKey(SWT.MOD1, 'j').when((Predicate<DocsViewState>) state -> state.isEditJson() && !hasMultipleSelected()).then(this::sendSelectionRange);
        bindings.bindKeyCode(SWT.F3).when((Predicate<DocsViewState>) state -> state.isViewJson() && !hasMultipleSelected()).then(host::viewSelectedDocument);

        bindings.bindKey(SWT.MOD1, 'd').when((Predicate<DocsViewState>) state -> state.isAddDoc()).then(host::openInsertDialog);

        // Copy documents.
        bindings.bindKey(SWT.MOD1 | SWT.SHIFT, 'c').when((Predicate<DocsViewState>) state -> state.isCopyDoc() || state.isCopyMultipleDocs()).then(host::copyDocumentsToClipboard);

        // These conditions read flags that buildViewState does not set, so they depend on how
        // DocsViewState initializes them.
        bindings.bindKey(SWT.MOD1, 'u').when((Predicate<DocsViewState>) state -> state.isUpdateRemoveDialog()).then(() -> host.openUpdateDialog(false));
        bindings.bindKey(SWT.MOD1, 'v').when((Predicate<DocsViewState>) state -> state.isPasteDocument()).then(host::pasteJsonFromClipboard);
        bindings.bindKeyCode(SWT.F8).when((Predicate<DocsViewState>) state -> state.isPasteDocument()).then(() -> host.openRemoveDialog(false));
        bindings.bindKey(SWT.SHIFT, SWT.F7).when((Predicate<DocsViewState>) state -> state.isFollowId()).then(host::followReference);
        // DEL is bound twice with exclusive conditions: several selected documents go to
        // removeSelectedFields, a single one to removeSelectedDocument.
        bindings.bindKeyCode(SWT.DEL).when((Predicate<DocsViewState>) state -> state.isRemoveMultiple() && hasMultipleSelected()).then(host::removeSelectedFields);
        bindings.bindKeyCode(SWT.DEL).when((Predicate<DocsViewState>) state -> state.isDeleteDoc() && !hasMultipleSelected()).then(host::removeSelectedDocument);

        bindings.bindKey(SWT.MOD1, 'a').then(host::updateSelectionStatus);

        return bindings;
    }

    void setDocuments(DocumentCollection results, RootDocument viewNode) {
        // The viewNode argument is ignored; this overload always keeps the scroll position.
        setDocuments(results, true);
    }

    /**
     * Passes the current selection, relative to the start of the
     * selected document, to the host.
     */
    private void sendSelectionRange() {

        RootDocument doc = getDocumentAtSelection();

        if (doc == null) {
            return;
        }

        Point range = (Point) this.documentRanges.get(doc);

        if (range == null) {
            return;
        }

        int docStart = range.x;
        // getSelectedRange gives offset and length, unlike getSelection, so the selection end is x
        // plus y.
        Point selection = this.consoleModel.getViewer().getSelectedRange();

        // Offsets become relative to the range start, which includes any marker line, and are
        // clamped at zero. Example: range start 41 with selection offset 50 and length 5 sends 9
        // and 14.
        int relativeStart = Math.max(selection.x - docStart, 0);
        int relativeEnd = Math.max((selection.x + selection.y) - docStart, 0);

        this.host.editSelectedDocument(relativeStart, relativeEnd);
    }

    public void revealDocument(RootDocument doc) {

        // Documents not on the current page are ignored.
        Point range = (Point) this.documentRanges.get(doc);

        if (range == null) {
            return;
        }

        int x = range.x;
        // The stored start and end become offset and length, as revealRange expects.
        int y = range.y - range.x;

        this.consoleModel.getViewer().revealRange(x, y);
    }

    public boolean isReady() {
        // True only while this composite and the console model both exist and are undisposed.
        return !SwtHelper.isWidgetNullOrDisposed(this) && !SwtHelper.isWidgetNullOrDisposed(this.consoleModel);
    }

    public ExportFormat getExportFormat() {
        return exportFormat;
    }
}
