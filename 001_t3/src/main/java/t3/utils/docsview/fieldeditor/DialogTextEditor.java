/*
 * Extends the text editor with a "..." button beside the text field. Pressing the button opens a
 * type-specific value dialog through DialogTextOpenListener. That listener reads the current value
 * from this editor and writes the dialog's result back, while the text stays editable for typed
 * input.
 */
package t3.utils.docsview.fieldeditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;
import t3.utils.DocumentRenderer;
import t3.utils.docsview.editors.logic.EditorLogic;
import app.utils.document.FieldType;

public class DialogTextEditor extends TextValueEditor {
    protected Button browseButton;
    protected final FieldType fieldType;

    public DialogTextEditor(Composite parent, EditorLogic editorLogic, FieldType fieldType, DocumentRenderer editorContext) {
        super(parent, editorLogic,editorContext);
        this.fieldType = fieldType;
    }

    /**
     * Called from the TextValueEditor constructor in place of its single-column layout. It must
     * assign valueText, because the superclass attaches the editor logic and the focus listener to
     * it right after this returns. Two columns hold the text, which grabs the spare width, and the
     * button at the end.
     */
    protected void createControls() {
        this.setLayout(LayoutBuilder.fillDefaults()
                .numColumns(2)
                .equalWidth(false)
                .margins(0,0)
                .create());

        valueText = (Text)WidgetFactory.TextFactory.create(this);
        valueText.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, true)
                .hint(-1, SwtHelper.unscaleY(valueText.getLineHeight()))
                .create());
        valueText.setText("");

        browseButton = new Button(this, SWT.FLAT | SWT.CENTER);
        browseButton.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.END, SWT.CENTER)
                .grab(false,false)
                .create());
        browseButton.setText("...");
        browseButton.setEnabled(fieldType != FieldType.NULL);

        browseButton.addSelectionListener(new DialogTextOpenListener(this));
    }

    @Override
    public void setEnabled(boolean enable) {
        if (!SwtHelper.isWidgetNullOrDisposed(browseButton) ) {
            this.browseButton.setEnabled(enable);
        }
        super.setEnabled(enable);
    }
}
