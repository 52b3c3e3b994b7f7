/*
 * Pairs a field name text box with a hidden error label and checks each edit against the names in
 * a FieldNameModel. Either factory builds it: createEditor makes its own container and message box
 * under the parent, while createEditorIn uses ones the caller already laid out. On every change
 * the label shows a duplicate-name or invalid-name message or is hidden, and the new text goes to
 * the change listener. isValid repeats the same two checks for callers.
 */
package t3.eldanex.sqlmigration;

import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.function.Consumer;

import org.apache.commons.lang3.ObjectUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.CollectionUtils;
import t3.utils.dataset.FieldNames;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

class FieldNameEditor
{
    private final static String INVALID_NAME_MESSAGE = "Not a valid field name for MongoDB";
    private final static String DUPLICATE_NAME_MESSAGE = "A field with this name already exists";

    private final FieldNameModel model;


    private final Text nameField;
    private final Label messageLabel;
    private Consumer changeListener = CollectionUtils.emptyConsumer();


    public static FieldNameEditor createEditor(Composite parent, FieldNameModel model)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.fillDefaults().create());
        composite.setLayout(LayoutBuilder.fillDefaults().create());


        ArrayFieldBox arrayFieldBox = new ArrayFieldBox(parent, SWT.NONE);
        arrayFieldBox.setLayoutData(LayoutDataBuilder.fillDefaults().create());
        arrayFieldBox.setLayout(LayoutBuilder.fillDefaults().create());

        return new FieldNameEditor(composite, arrayFieldBox, model);
    }


    public static FieldNameEditor createEditorIn(Composite parent, ArrayFieldBox box, FieldNameModel model)
    {
        return new FieldNameEditor(parent, box, model);
    }


    private FieldNameEditor(Composite parent, ArrayFieldBox box, FieldNameModel model)
    {
        this.model = model;
        nameField = (Text) WidgetFactory.TextFactory.create(parent);
        nameField.setLayoutData(LayoutDataBuilder.fillDefaults()
            .grab(true, false)
            .create());

        messageLabel = new Label(box, SWT.NONE);
        // The red-ish message color shifts all three channels by the theme's decoration offset,
        // e.g. an offset of 20 gives 220, 78, 78.
        messageLabel.setForeground(ColorUtils.getColor(
            200 + ThemeManager.instance.getDecorationOffset(),
                58 + ThemeManager.instance.getDecorationOffset(),
                58 + ThemeManager.instance.getDecorationOffset()));

        // set maximum possible size for Label text
        String longestMessage = Lists.newArrayList(INVALID_NAME_MESSAGE, DUPLICATE_NAME_MESSAGE).stream()
            .max(Comparator.comparingInt(String::length))
            .get();
        // The label is first given the longer message, the duplicate one at 37 characters against
        // 34, so it is sized to fit either before it is hidden.
        messageLabel.setText(longestMessage);
        messageLabel.setVisible(false);

        nameField.addModifyListener(e -> {
            // The duplicate check comes first, so a name that is both taken and invalid shows only
            // the duplicate message; the change listener is told of every edit, valid or not.
            if (!isNameUnique()) {
                messageLabel.setText(DUPLICATE_NAME_MESSAGE);
                messageLabel.setVisible(true);
            }
            else if (!isValidName()) {
                messageLabel.setText(INVALID_NAME_MESSAGE);
                messageLabel.setVisible(true);
            }
            else {
                messageLabel.setVisible(false);
            }
            changeListener.accept(nameField.getText());
        });

        // Setting the initial name fires the listener above, so a starting name already in
        // existingNames shows its message at once; the change listener is still the empty consumer
        // here.
        nameField.setText(model.fieldName);
    }


    public void setName(String name)
    {
        nameField.setText(name);
    }


    public void setChangeListener(Consumer listener)
    {
        this.changeListener = ObjectUtils.defaultIfNull(listener, CollectionUtils.emptyConsumer());
    }


    private boolean isNameUnique()
    {
        return !model.existingNames.contains(nameField.getText());
    }


    private boolean isValidName()
    {
        return FieldNames.isValidFieldName(nameField.getText());
    }


    public boolean isValid()
    {
        return isNameUnique() && isValidName();
    }


    public Text getNameField()
    {
        return nameField;
    }
}
