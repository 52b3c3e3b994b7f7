/*
 * Bolds the method-call nodes of the shell statement under the caret, and keeps a separate
 * annotation model that marks every statement accepted by a filter. attach() hooks a caret
 * listener, an error-source listener and a dispose listener, then starts a daemon timer. Caret
 * moves only set a dirty flag. The timer refreshes the bold once a tick sees no movement after a
 * tick that did. A parse change redoes both the bold and the annotations at once. The supplied
 * region's offset turns parse-tree indices, which count from the start of the input, into document
 * offsets, and detach() undoes everything attach() set up.
 */
package t3.eldanex.app.shell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.Supplier;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.events.DisposeListener;

import t3.utils.bson2.script.parser.ArgumentList;
import t3.utils.bson2.parser.tree.CallNode;
import t3.utils.shell.script.tree.MethodCallContext;
import t3.utils.shell2.ShellStatement;
import t3.utils.m.console.ConsoleModel;
import t3.utils.m.console.ErrorListener;
import t3.utils.m.console.ErrorSource;
import t3.utils.text.console.QueryAnnotation;
import t3.utils.widgets.SwtHelper;

public class EditorQueryHighlighter {

    /**
     * Null while detached; every public entry point except markDirty checks it first, so calls
     * made after detach() do nothing.
     */
    private ConsoleModel console = null;
    private final ErrorSource errorSource;
    /**
     * Yields the input region as an IRegion, or null when there is none, in which case
     * highlighting and annotating are skipped.
     */
    private final Supplier regionSupplier;
    /**
     * Applied to each parsed statement and read as a Boolean; a statement gets an annotation when
     * the result is true, and no annotations are built at all when the filter is null.
     */
    private final Function commandFilter;
    private final ErrorListener errorListener;
    private final CaretListener caretListener;

    /**
     * Owned here and nested into the viewer's annotation model under ANNOTATION_MODEL_ID, so its
     * contents can be replaced in one step without touching other annotations.
     */
    private final AnnotationModel highlightModel;
    private final DisposeListener disposeListener;

    /**
     * Set on each caret move and cleared by every timer tick; wasDirty holds the value that the
     * previous tick read.
     */
    private final AtomicBoolean dirty;
    private final AtomicBoolean wasDirty;
    private Timer timer;

    /**
     * The statement currently shown in bold, kept so removeHighlights can invalidate exactly its
     * range; null when nothing is bold.
     */
    private ShellStatement highlightedCommand;
    private static final String ANNOTATION_MODEL_ID = "query-redirect-annotations";


    /* ---------------------------------------------------------
     * PUBLIC METHODS
     * --------------------------------------------------------- */
    public EditorQueryHighlighter(
        ErrorSource errorSource,
        Supplier regionSupplier,
        Function commandFilter
    ) {
        this.errorSource = errorSource;
        this.regionSupplier = regionSupplier;
        this.commandFilter = commandFilter;

        // The listeners are stored in fields so detach() removes the very same instances that
        // attach() added.
        this.errorListener = this::onParseChanged;
        this.caretListener = event -> markDirty();

        this.highlightModel = new AnnotationModel();
        this.disposeListener = event -> detach();

        this.dirty = new AtomicBoolean(false);
        this.wasDirty = new AtomicBoolean(false);
    }

    public void attach(ConsoleModel editor) {
        // Detaching first means a second attach() leaves no listeners on the previous console and
        // cancels its timer.
        detach();

        this.console = editor;

        attachAnnotationModel();

        editor.getViewer().getTextWidget()
            .addCaretListener(caretListener);

        errorSource.addErrorListener(errorListener);
        console.addDisposeListener(disposeListener);
        // Every attach() creates a fresh timer, because detach() cancels the old one and a
        // cancelled Timer cannot be reused.
        startTimer();
    }

    public void detach() {
        if (console == null) return;

        clearHighlights();

        detachAnnotationModel();

        console.getViewer().getTextWidget()
            .removeCaretListener(caretListener);

        errorSource.removeErrorListener(errorListener);
        console.removeDisposeListener(disposeListener);
        timer.cancel();

        console = null;
    }

    private void attachAnnotationModel() {
        IAnnotationModel model = console.getViewer().getAnnotationModel();
        // Nesting needs the extension interface; without it highlightModel is never shown, but
        // bolding still works.
        if (model instanceof IAnnotationModelExtension) {
            ((IAnnotationModelExtension) model).addAnnotationModel(ANNOTATION_MODEL_ID, highlightModel);
        }
    }

    private void detachAnnotationModel() {
        IAnnotationModel model = console.getViewer().getAnnotationModel();
        if (model instanceof IAnnotationModelExtension) {
            ((IAnnotationModelExtension) model).removeAnnotationModel(ANNOTATION_MODEL_ID);
        }
    }

    /**
     * Re-checks console because detach() may run between the timer scheduling this and it running.
     */
    private void refreshIfAttached() {
        // Invoked from timer
        if (console == null) return;

        applyHighlights();
    }

    public void markDirty() {
        dirty.set(true);
    }

    private void startTimer() {
        timer = new Timer("EditorQueryHighlights - Updates", true);
        // First tick after 150 ms, then every 300 ms.
        timer.schedule(new HighlightUpdateTask(this), 150, 300);
    }

    /**
     * Runs on the timer thread. Example: the caret moves before tick 1, so tick 1 reads dirty=true
     * and stores wasDirty=true; with no move before tick 2, it reads false while wasDirty is true,
     * so it refreshes. While the caret keeps moving, every tick reads true and nothing refreshes.
     */
    final void timerTick() {
        if (console == null || console.isDisposed()) return;

        boolean isDirty = dirty.getAndSet(false);

        // Refresh once the caret has stopped moving: dirty in the previous
        // tick, clean in this one
        //
        if (wasDirty.get() && !isDirty) {
            SwtHelper.runOnceOnUi(dirty, this::refreshIfAttached);
        }
        wasDirty.set(isDirty);
    }

    /**
     * Removes both the bold and all query annotations.
     */
    public void clearHighlights() {
        if (console == null) return;

        removeHighlights();
        clearAnnotations();
    }

    /**
     * Called through errorListener; unlike a caret refresh it also rebuilds the annotations.
     */
    public void onParseChanged() {
        if (console == null) return;

        applyHighlights();
        updateAnnotations();
    }

    /* ---------------------------------------------------------
     * PRIVATE METHODS
     * --------------------------------------------------------- */
    private void applyHighlights() {
        // Both early returns come before removeHighlights, so the old bold stays when there is no
        // region or no parse result.
        IRegion region = (IRegion) regionSupplier.get();
        if (region == null) return;

        ShellStatement result = (ShellStatement) errorSource.getParseResult();
        if (result == null) return;

        ShellStatement command = findCommand(result);

        removeHighlights();

        if (command != null) {

            // Apply new
            int offset = region.getOffset();
            int length = region.getLength();

            // Example: region offset 100, length 20, and a node spanning indices 3..9 gives
            // min=103 and max=110; a node reaching past the input is capped at max=120, the end of
            // the input.
            collectNodes(command.getStatement()).forEach(ctx -> {
                int min = offset + ctx.getStart().getStartIndex();
                int max = offset + Math.min(length, ctx.getStop().getStopIndex() + 1);

                console.setRangeFontStyle(
                    SWT.BOLD,
                    min,
                    max
                );
            });
        }

        // Stored even when null, so the next removal knows whether anything is bold.
        highlightedCommand = command;
    }

    private void removeHighlights() {
        IRegion region = (IRegion) regionSupplier.get();
        if (region == null) return;

        if (this.highlightedCommand != null) {

            // Clear old
            int offset = region.getOffset();
            int length = region.getLength();

            // Invalidating the old statement's range makes the viewer redraw it with its normal
            // presentation, which drops the bold; the end is capped at the input length, as in
            // applyHighlights.
            int min = offset + highlightedCommand.getStartIndex();
            int max = offset + Math.min(length, highlightedCommand.getStopIndex());

            console.getViewer().invalidateTextPresentation(min, max - min);
            highlightedCommand = null;
        }
    }

    private void clearAnnotations() {
        highlightModel.removeAllAnnotations();
    }

    private void updateAnnotations() {
        // Stays null until the first match; no matches means an empty map, and the replacement
        // below then only removes.
        Map annotations = null;
        final ShellStatement result = (ShellStatement) errorSource.getParseResult();

        // Create list of annotations
        //
        if ((result != null) && (commandFilter != null)) {

            for (final ShellStatement command : (List<ShellStatement>) result.getAllNodes()) {
                if ((boolean) commandFilter.apply(command)) {

                    final IRegion region = (IRegion) regionSupplier.get();
                    if ((region != null) && (command != null)) {
                        int offset = region.getOffset();

                        if (annotations == null) {
                            annotations = new HashMap();
                        }

                        final int regionOffset = command.getStartIndex();
                        // A one-character position at the statement's first character, so the
                        // marker sits where the statement begins.
                        Position commandPosition = new Position(offset + regionOffset, 1);

                        final QueryAnnotation annotation = new QueryAnnotation(
                            "This query will be executed with Query Assist.",
                            commandPosition);
                        annotations.put(annotation, commandPosition);
                    }
                }
            }
        }

        if (annotations == null) {
            annotations = Collections.emptyMap();
        }

        // Replace current annotations with the new list
        //

        final List removeAnnotations = new LinkedList();
        // Every current annotation is collected so that replaceAnnotations removes all of them and
        // adds the new set in a single call.
        highlightModel.getAnnotationIterator()
            .forEachRemaining(removeAnnotations::add);

        final Annotation[] removeArray = (Annotation[]) removeAnnotations.toArray(new Annotation[0]);

        highlightModel.replaceAnnotations(removeArray, annotations);
    }

    /**
     * Iterative depth-first walk over an explicit stack, collecting CallNode and MethodCallContext
     * nodes and still descending into them, so chained calls are all found; an ArgumentList and
     * its whole subtree are skipped, so calls inside arguments are never bolded. Children come out
     * in reverse order, which does not matter for bolding.
     */
    private List<ParserRuleContext> collectNodes(ParserRuleContext context) {
        List<ParserRuleContext> nodes = new ArrayList<>();
        Stack stack = new Stack();
        stack.push(context);

        while (!stack.isEmpty()) {
            ParseTree tree = (ParseTree) stack.pop();

            if (tree instanceof CallNode) {
                nodes.add((CallNode) tree);
            } else if (tree instanceof MethodCallContext) {
                nodes.add((MethodCallContext) tree);
            } else if (tree instanceof ArgumentList) {
                // Skip children of argument lists
                continue;
            }

            for (int i = 0; i < tree.getChildCount(); i++) {
                stack.push(tree.getChild(i));
            }
        }

        return nodes;
    }

    private ShellStatement findCommand(ShellStatement tree) {
        IRegion region = (IRegion) regionSupplier.get();
        if (region == null) return null;

        // The caret offset becomes input-relative by subtracting the region offset. Example:
        // region offset 100 and caret 112 looks up the node at 12.
        return tree.getNodeAt(console.getViewer().getTextWidget().getCaretOffset() - region.getOffset());
    }

}
