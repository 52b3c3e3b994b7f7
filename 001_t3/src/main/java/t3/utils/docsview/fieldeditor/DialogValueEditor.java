/*
 * Shows a field value as read-only text with a "..." button. The value itself is held in a field
 * and changes only through setValue, which OpenDialogListener calls after the dialog is confirmed.
 * Each change re-renders the text through the DocumentRenderer and notifies the registered
 * ModifyListeners.
 */
package t3.utils.docsview.fieldeditor;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;
import t3.utils.DocumentRenderer;
import app.utils.document.FieldType;
import t3.utils.json.DocumentParseException;
public class DialogValueEditor extends ValueEditor {
    protected Text valueText;
    protected Button browseButton;
    protected final FieldType fieldType;
    /**
     * Authoritative value; the text widget only displays it, so parseValue returns this field and
     * never throws.
     */
    private Object value = null;
    /**
     * Raw list of ModifyListener instances, called in registration order by setValue; a listener
     * added twice is called twice.
     */
    protected ArrayList listeners = new ArrayList();

    public DialogValueEditor(Composite parent, FieldType fieldType, DocumentRenderer editorContext) {
        super(parent,editorContext);
        this.fieldType = fieldType;

        setLayout(LayoutBuilder.fillDefaults()
                .numColumns(2)
                .equalWidth(false)
                .margins(0,0)
                .create());

        valueText = (Text)WidgetFactory.TextFactory.create(this);
        valueText.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true,false)
                .hint(-1, SwtHelper.unscaleY(valueText.getLineHeight()))
                .create());
        // Not editable, so the dialog button is the only way to change the value.
        valueText.setEditable(false);
        valueText.setText("");

        browseButton = new Button(this, SWT.FLAT | SWT.CENTER);
        browseButton.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.END, SWT.CENTER)
                .grab(false,false)
                .create());
        browseButton.setText("...");
        browseButton.setEnabled(fieldType != FieldType.NULL);

        browseButton.addSelectionListener(new OpenDialogListener(this, fieldType));
    }

    public Object getValue() {
        return this.value;
    }

    @Override
    public Object parseValue() throws DocumentParseException {
        return this.value;
    }

    /**
     * A null argument is ignored and leaves both the value and the text unchanged, so a null
     * result from a dialog cannot clear the field.
     */
    public void setValue(Object o) {
        if (null == o) {
            return;
        }
        this.value = o;

        valueText.setText(editorContext.toDisplayString(this.value));
        for (Iterator li = listeners.iterator(); li.hasNext();) {
            final ModifyListener ml = (ModifyListener) li.next();
            // Listeners are called with a null event and so must read the new value from the
            // editor rather than from the event.
            ml.modifyText(null);
        }
    }

    public void addChangeListener(ModifyListener ml) {
        listeners.add(ml);
    }

    public Text getText() {
        return valueText;
    }

    /**
     * Focus goes to the button, because the text cannot be edited.
     */
    public boolean setFocus() {
        return browseButton.setFocus();
    }

    @Override
    public void setEnabled(boolean enable) {
        if (!SwtHelper.isWidgetNullOrDisposed(browseButton)) {
            this.browseButton.setEnabled(enable);
        }
        if (!SwtHelper.isWidgetNullOrDisposed(valueText)) {
            this.valueText.setEnabled(enable);
        }
        super.setEnabled(enable);
    }
}
