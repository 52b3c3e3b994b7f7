/*
 * Builds the panel that sets up an array field: an optional name editor and a picker for what the
 * array holds. The inner composite is a two-column grid of label and widget; when a FieldNameModel
 * is given, a name row and a message box are added ahead of the content row. The content picker
 * lists ArrayContentType values with their descriptions and starts on OBJECT_WITH_AUTO_FIELDS.
 */
package t3.eldanex.sqlmigration;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.ContentViewer;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Container to edit the Array Field properties.
 */
public class ArrayFieldComposite extends Composite
{
    private final ContentViewer contentViewer;
    private FieldNameEditor nameEditor = null;
    private Text nameText;

    /**
     * Constructor.
     *
     * @param model if not null, a field name editor is shown
     */
    public ArrayFieldComposite(Composite parent, int style, FieldNameModel model)
    {
        super(parent, style);
        setLayout(LayoutBuilder.fillDefaults().create());
        setLayoutData(LayoutDataBuilder.swtDefaults()
            .grab(true, false)
            .align(SWT.FILL, SWT.FILL)
            .create());

        Composite composite = new Composite(this, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.fillDefaults()
            .grab(true, false)
            .create());
        composite.setLayout(LayoutBuilder.fillDefaults()
            .numColumns(2)
            .create());

        // Without a model, nameEditor stays null and nameText is never assigned, so getNameText
        // and setNameText may only be used on panels built with a model.
        if (model != null)
        {
            createLabel(composite, "Array field name:");

            Composite nameContainer = new Composite(composite, SWT.NONE);
            nameContainer.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, false)
                .create());
            nameContainer.setLayout(LayoutBuilder.fillDefaults().create());

            // The spacer takes the first column of the next row so the box holding the name's
            // error message sits in the second column, below the name field.
            SwtHelper.addSpacerLabel(composite);

            ArrayFieldBox arrayFieldBox = new ArrayFieldBox(composite, SWT.NONE);
            arrayFieldBox.setLayoutData(LayoutDataBuilder.fillDefaults().create());
            arrayFieldBox.setLayout(LayoutBuilder.fillDefaults().create());

            // The editor puts its text field into nameContainer and its message label into
            // arrayFieldBox.
            nameEditor = FieldNameEditor.createEditorIn(nameContainer, arrayFieldBox, model);
            nameText = nameEditor.getNameField();
        }

        createLabel(composite, "Array content:");

        this.contentViewer = ContentViewer.create(composite, ArrayContentType.class,
            ArrayContentType.OBJECT_WITH_AUTO_FIELDS,
            (Function<ArrayContentType, String>) ArrayContentType::getDescription);

    }

    public ArrayContentType getSelectedItem()
    {
        return (ArrayContentType) contentViewer.getSelectedValue();
    }


    public String getNameText()
    {
        return nameText.getText();
    }


    public void setNameText(String name)
    {
        nameText.setText(name);
    }


    public FieldNameEditor getNameEditor()
    {
        return nameEditor;
    }


    private void createLabel(Composite parent, String text)
    {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        label.setLayoutData(LayoutDataBuilder.fillDefaults()
            .grab(true, false)
            .align(SWT.BEGINNING, SWT.CENTER)
            .create());
    }

}
