/*
 * Edits a field value as free text. An EditorLogic converts between the text and a value, and a
 * stored value serves as fallback when the text cannot be parsed. FocusLostListener commits the
 * parsed text when focus leaves, and subclasses may replace createControls to add widgets around
 * the text.
 */
package t3.utils.docsview.fieldeditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;
import t3.utils.DocumentRenderer;
import t3.utils.docsview.editors.logic.EditorLogic;
import t3.utils.json.DocumentParseException;
public class TextValueEditor extends ValueEditor {
    private final EditorLogic editorLogic;
    protected Text valueText;
    /**
     * Last value passed to setValue; getValue and parseValue return it when the text cannot be
     * parsed or cast.
     */
    protected Object value;
    /**
     * Checked by FocusLostListener; while true, losing focus does not parse or commit the text.
     */
    protected boolean readOnly;

    public TextValueEditor(Composite parent, EditorLogic editorLogic, DocumentRenderer editorContext) {
        super(parent,editorContext);
        this.readOnly = false;
        this.editorLogic = editorLogic;
        // createControls must assign valueText, because the two statements after it use it.
        createControls();

        this.editorLogic.attach(valueText);

        valueText.addFocusListener(new FocusLostListener(this));

        // Deactivates the editor logic when the composite is disposed.
        this.addDisposeListener( (e) -> {
            if (!this.isDisposed() && this.editorLogic != null) {
                this.editorLogic.deactivate();
            }
        });
    }

    protected void createControls() {
        this.setLayout(LayoutBuilder.fillDefaults()
                .numColumns(1)
                .equalWidth(false)
                .margins(0, 0)
                .create());

        valueText = (Text) WidgetFactory.TextFactory.create(this);
        valueText.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .hint(-1, SwtHelper.unscaleY(valueText.getLineHeight()))
                .create());
        valueText.setText("");
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Falls back to the stored value on a parse error, so callers get a result without handling
     * exceptions. Before any setValue, that fallback is null.
     */
    public Object getValue() {
        Object result;

        try {
            result = this.parseValue();
        }  catch (DocumentParseException e) {
            result = this.value;
        }
        return result;
    }

    @Override
    public Object parseValue() throws DocumentParseException {
        try {
            return this.editorLogic.parse(valueText.getText());
        } catch (ClassCastException e) {
            Logger.warn(e, "Encountered class cast exception when trying to get value of '" +
                    (valueText == null ? "<text variable is null>" : valueText.getText()) +
                    "' with " +
                    (this.editorLogic == null ? "<editor logic is null>" : this.editorLogic.getClass() ) + ".");
            return this.value;
        }
    }

    public void setValue(Object o) {
        if (null == o) {
            return;
        }

        // Also records the value in ValueEditor's currentValue; a null argument returns before
        // this and leaves everything unchanged.
        this.setCurrentValue(o);
        this.value = o;
        if (! SwtHelper.isWidgetNullOrDisposed(valueText)) {
            valueText.setText(this.editorLogic.toText(o));
        }
    }

    public Text getText() {
        return valueText;
    }

    public boolean setFocus() {
        if (! SwtHelper.isWidgetNullOrDisposed(valueText)) {
            return valueText.setFocus();
        }
        return false;
    }

    @Override
    public void setEnabled(boolean enable) {
        if (! SwtHelper.isWidgetNullOrDisposed(valueText)) {
            this.valueText.setEnabled(enable);
        }
        super.setEnabled(enable);
    }
}
