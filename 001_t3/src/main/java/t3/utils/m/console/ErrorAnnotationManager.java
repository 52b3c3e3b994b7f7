package t3.utils.m.console;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.swt.events.DisposeListener;
import org.pmw.tinylog.Logger;

/**
 * This translates the error entries from an {@link ErrorSource} into annotations and stores them on a text editor.
 */
public class ErrorAnnotationManager {
    /**
     * The editor to attach this onto. If {@code null}, then this is detached and no operations should be allowed.
     */
    private ConsoleModel editor = null;

    /**
     * The supplier for the region of the document that the error source reports errors for.
     */
    private final Supplier regionSupplier;

    /**
     * The error source to receive errors from.
     */
    private final ErrorSource source;

    /**
     * The annotation model of this error manager.
     */
    private final AnnotationModel annotationModel;

    /**
     * The dispose listener for when the edit is closed.
     */
    private final DisposeListener disposeListener;

    /**
     * The error listener for when the error source's known errors are updated.
     */
    private final ErrorListener updater;

    /**
     * The annotation model id for {@link ConsoleModel}.
     */
    private static final String ANNOTATION_MODEL_ID = "error-annotations";

    /**
     * Creates a new error annotation manager that has this error source attached to it.
     *
     * @param source         The source of errors to report errors from.
     * @param regionSupplier The supplier for the region of the document that the errors refer to.
     */
    public ErrorAnnotationManager(ErrorSource source, Supplier regionSupplier) {
        this.regionSupplier = regionSupplier;
        this.source = source;

        this.annotationModel = new AnnotationModel();

        this.updater = this::updateAnnotations;
        this.disposeListener = event -> this.detach();
    }

    /**
     * Attaches this annotation manager onto the given editor. Installs the annotation model onto that editor. This annotation manager will automatically
     * detach once the editor is disposed.
     *
     * @param editor The editor to attach this onto.
     */
    public void attach(ConsoleModel editor) {
        // Detaching first lets attach be called again without leaving the old model installed or
        // the updater registered twice on the source.
        this.detach();

        this.editor = editor;

        this.installModel();

        // The updater is registered only after the model is installed, so the first update always
        // has a model to write into.
        this.source.addErrorListener(this.updater);
        this.editor.addDisposeListener(this.disposeListener);
    }

    /**
     * Detaches this error manager from the editor it is attached onto it. Uninstalls the model from that editor.
     */
    public void detach() {
        // Detaching twice, or before any attach, does nothing; the dispose listener may also
        // trigger this after an explicit detach.
        if (this.editor == null) return;

        this.uninstallModel();

        this.source.removeErrorListener(this.updater);
        this.editor.removeDisposeListener(this.disposeListener);
        this.editor = null;
    }

    /**
     * Installs the annotation model onto the editor.
     */
    private void installModel() {
        final IAnnotationModel annotationModel = this.editor.getViewer().getAnnotationModel();

        // Viewers whose annotation model does not support sub-models get no error annotations at
        // all, and no error is reported.
        if (annotationModel instanceof IAnnotationModelExtension) {
            ((IAnnotationModelExtension) annotationModel).addAnnotationModel(ANNOTATION_MODEL_ID, this.annotationModel);
        }
    }

    /**
     * Uninstalls the annotation model onto the editor.
     */
    private void uninstallModel() {
        final IAnnotationModel annotationModel = this.editor.getViewer().getAnnotationModel();

        if (annotationModel instanceof IAnnotationModelExtension) {
            ((IAnnotationModelExtension) annotationModel).removeAnnotationModel(ANNOTATION_MODEL_ID);
        }
    }

    /**
     * Adds annotations for the new errors in errors and clears existing annotations.
     */
    private void updateAnnotations() {
        // With no report, the empty map makes the replace below clear every existing annotation.
        Map errorToPosition = Collections.emptyMap();

        // Generate the error to position mapping if an error report exists.
        final ErrorReport report = this.source.getReport();
        if (report != null) {
            // toMap throws on duplicate keys, so this relies on each created annotation being a
            // distinct object.
            errorToPosition = ((List<ErrorEntry>) report.getItems()).stream()
                    .map(this::createAnnotation)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toMap(Function.identity(), ErrorAnnotation::getPosition));
        }

        // Replace the existing annotations in the annotation model
        final List list = new LinkedList<>();
        // The current annotations are copied out first so that the removal and the insertion
        // happen in one replaceAnnotations call.
        this.annotationModel.getAnnotationIterator().forEachRemaining(list::add);

        this.annotationModel.replaceAnnotations((Annotation[]) list.toArray(new Annotation[0]), errorToPosition);
    }


    /**
     * Creates an annotation for a given error entry. {@code null} is returned if the error entry cannot be mapped onto the
     * editor.
     *
     * @param entry The error entry to generate the annotation for.
     * @return The annotation.
     */
    private ErrorAnnotation createAnnotation(ErrorEntry entry) {
        int base = 0, length = 1, offset = 0;

        // First, get the starting offset of the line given in the error entry, if applicable to the editor.
        final IRegion region = (IRegion) this.regionSupplier.get();
        // A null region means the errors cannot be placed in this editor, so the entry is dropped.
        if (region == null) return null;

        try {
            final IDocument document = this.editor.getDocument();

            final int regionBase = region.getOffset();
            final int regionLine = document.getLineOfOffset(regionBase);
            // Entry lines are relative to the region's first line; line 0 is the region's own
            // line.
            final int errorLine = regionLine + entry.getLine();

            int end;

            // Second, acquire the offset position. This is simply line offset + column;
            length = entry.getLength();

            // Only on the region's first line is the column measured from the region start; e.g. a
            // region starting 4 characters into its line with column 3 gives offset 7.
            if (regionLine == errorLine) {
                offset = regionBase - document.getLineOffset(regionLine);
            }

            offset += entry.getColumn();

            // Finally, keep the error entry in bounds. If the line is empty, step back to the previous non-empty line and put the column at its end.
            // If the column is past the end of the line, clamp it to the end and set the length to 1.
            int line = errorLine;

            // Walks back from the error line while the line is empty, setting offset to the
            // maximum so it later clamps to the end of the previous non-empty line.
            while (true) {
                final int endDelimLine = StringUtils.length(document.getLineDelimiter(line));

                // end is the index of the last visible character, excluding the delimiter; an
                // empty line gives -1.
                end = Math.max(-1, document.getLineLength(line) - endDelimLine - 1);
                // The post-decrement leaves line one below the line used, which is why the base
                // below reads line + 1.
                if (line-- <= 0 || end >= 0) break;
                offset = Integer.MAX_VALUE;
            }

            // A column past the end of the line is moved onto the last character and marked with a
            // single character.
            if (offset > end) {
                length = 1;
                offset = end;
            }

            base = document.getLineOffset(line + 1);
        } catch (BadLocationException E) {
            // On a bad location the values computed so far are kept, so the annotation may still
            // be created at a partial position.
            Logger.error(E);
        }

        // Check if the generated error entry annotation is non-negative. Some errors might go off to generate a negative annotation that is outside of the
        // region's offset. If so, then return null.
        if (base + offset < 0 || length < 0) return null;

        String text = entry.getText();

        // Truncate long error text to a reasonable size.
        final int maximumAllowedLength = 512;
        // Text over 512 characters is cut; e.g. 600 characters keep 512 and add "... (88 more
        // characters)".
        if (text.length() > maximumAllowedLength) {
            text = text.substring(0, 512) + "... (" + (text.length() - maximumAllowedLength) + " more characters)";
        }

        final ErrorAnnotation annotation = new ErrorAnnotation(text, new Position(base + offset, length));

        return annotation;
    }
}
