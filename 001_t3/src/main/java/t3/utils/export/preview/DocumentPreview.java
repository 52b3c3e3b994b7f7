package t3.utils.export.preview;

import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Read-only view of documents as JSON text, one after another with a blank line between them.
 * While loading it shows "Loading..." instead.
 */
public class DocumentPreview extends Composite {

    private final StyledText text;
    private List<String> documents;

    public DocumentPreview(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        text = new StyledText(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
        text.setFont(JFaceResources.getTextFont());
    }

    /**
     * The list must not be null. Two documents a and b show as a, a blank line, then b.
     */
    public void setDocuments(List<String> documents) {
        // Kept so setLoading(false) can show the documents again.
        this.documents = documents;
        text.setText(String.join("\n\n", documents));
    }

    /**
     * True shows the loading text; false shows the documents again.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            text.setText("Loading...");
        } else {
            // After clear or an error, ending a load shows empty text; the error message is not
            // restored.
            text.setText(documents == null ? "" : String.join("\n\n", documents));
        }
    }
    /**
     * No documents.
     */
    public void clear() {
        this.documents = null;
        text.setText("");
    }

    /**
     * Shows the error instead of documents.
     */
    public void setErrorMessage(String message) {
        // Dropped so that ending a later load does not bring back old documents.
        this.documents = null;
        text.setText(message == null ? "" : message);
    }
}
