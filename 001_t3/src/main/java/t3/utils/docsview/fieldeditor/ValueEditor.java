package t3.utils.docsview.fieldeditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.DocumentRenderer;
import t3.utils.json.DocumentParseException;
/**
 * Base composite for a single field value editor; subclasses supply the widgets and the conversion
 * to and from the value.
 */
public abstract class ValueEditor extends Composite {
    protected DocumentRenderer editorContext;
    private Object currentValue = null;

    public ValueEditor(Composite parent, DocumentRenderer editorContext) {
        super(parent, SWT.NONE);
        this.editorContext = editorContext;
    }

    /**
     * Determines the value currently set in the editor.
     * @return the new field value
     */
    public abstract Object getValue();

    /**
     * Returns the value set in the underlying editor, and throws a DocumentParseException, if the document
     * in the editor is not positively confirmed valid from the editor's point of view.
     * @return the new field value
     * @throws DocumentParseException
     */
    public abstract Object parseValue() throws DocumentParseException;

    /**
     * Sets the value shown in the editor
     * @param value new field value
     */
    public abstract void setValue(Object value);

    /**
     * Only stores the value; it does not update any widget.
     */
    public void setCurrentValue(Object newValue) {
        this.currentValue = newValue;
    }

    public abstract Text getText();
    /**
     * No-op by default; only editors that keep a read-only flag override it.
     */
    public void setReadOnly(boolean readOnly) {}
}
