package t3.utils.export.preview;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Preview of the documents a transfer would write, as JSON text one after another. While a preview
 * runs it shows "Loading..."; a failed preview shows its error. The builder, when given, adds
 * controls below the text.
 */
public class PreviewPanel extends Composite {

    private final StyledText text;
    /**
     * The last text shown other than the loading text; setBusy(false) shows it again, error
     * messages included.
     */
    private String content = "";

    public PreviewPanel(Composite parent, int style, boolean readOnly) {
        this(parent, style, readOnly, null);
    }

    /**
     * bottomBuilder may be null for no extra controls.
     */
    public PreviewPanel(Composite parent, int style, boolean readOnly, Consumer<Composite> bottomBuilder) {
        super(parent, style);
        setLayout(new GridLayout(1, false));
        // When not read-only, user edits are not stored in content and are lost at setBusy(false).
        text = new StyledText(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | (readOnly ? SWT.READ_ONLY : 0));
        text.setFont(JFaceResources.getTextFont());
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Runs after the text is added, so its controls sit below the text in the one-column grid.
        if (bottomBuilder != null) {
            bottomBuilder.accept(this);
        }
    }

    public void setDocuments(List<String> documents) {
        content = String.join("\n\n", documents);
        text.setText(content);
    }

    public void setLines(List<String> lines) {
        // Lines are joined by one newline, where documents are joined by a blank line.
        content = String.join("\n", lines);
        text.setText(content);
    }

    /**
     * True shows the loading text; false shows the last content again.
     */
    public void setBusy(boolean busy) {
        text.setText(busy ? "Loading..." : content);
    }

    public void setErrorMessage(String message) {
        content = message == null ? "" : message;
        text.setText(content);
    }

    public void clear() {
        content = "";
        text.setText(content);
    }
}
