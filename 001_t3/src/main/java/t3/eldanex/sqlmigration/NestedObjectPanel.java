/*
 * Panel asking how fields for a child table's columns should be added: a choice of FieldAddMode
 * values, starting at NESTED_OBJECT, plus a text field for the nested object's name. A listener on
 * the choice shows the name row only while NESTED_OBJECT is chosen. Callers read both values
 * through the getters and may prefill the name with setNestedName.
 */
package t3.eldanex.sqlmigration;

import static t3.utils.swtutil.GridDataBuilder.newData;
import static t3.utils.swtutil.GridDataBuilder.newDefaultData;
import static t3.utils.swtutil.GridLayoutBuilder.grid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.ContentViewer;
import t3.utils.swtutil.WidgetFactories;

public class NestedObjectPanel extends Composite {

    private final ContentViewer<FieldAddMode> nestingMode;
    private final Text nestedName;

    public NestedObjectPanel(Composite parent, int style) {
        super(parent, style);

        setLayout(grid().build());
        setLayoutData(
            newDefaultData()
                .grab(true, false)
                .align(SWT.FILL, SWT.FILL)
                .build()
        );

        Label label;
        label = new Label(this, SWT.NONE);
        label.setLayoutData(
            newData()
                .grab(true, false)
                .build()
        );
        label.setText("Do you want to add fields for all the columns in the child table?");

        // Choices are the FieldAddMode constants shown by their descriptions; starting at
        // NESTED_OBJECT is why the name row begins visible.
        nestingMode = ContentViewer.create(
            this,
            FieldAddMode.class,
            FieldAddMode.NESTED_OBJECT,
            FieldAddMode::getDescription
        );
        nestingMode.setLayoutData(
            newData()
                .grab(true, false)
                .build()
        );

        Composite row;
        // Kept in a local variable so the mode listener can capture it; the label and text field
        // share its two-column grid.
        row = new Composite(this, SWT.NONE);
        row.setLayoutData(
            newData()
                .grab(true, false)
                .build()
        );
        row.setLayout(
            grid()
                .numColumns(2)
                .build()
        );

        label = new Label(row, SWT.NONE);
        label.setLayoutData(
            newData()
                .align(SWT.BEGINNING, SWT.CENTER)
                .build()
        );
        label.setText("Name for the nested object:");

        nestedName = (Text) WidgetFactories.TEXT.createWidget(row);
        nestedName.setLayoutData(
            newData()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .build()
        );
        // Starts empty, so getNestedName returns an empty string until the user types or
        // setNestedName is called.
        nestedName.setText("");

        // Any mode other than NESTED_OBJECT hides the name row; switching back shows it again with
        // the earlier text kept.
        nestingMode.addValueChangeListener(
            mode -> row.setVisible(
                mode == FieldAddMode.NESTED_OBJECT
            )
        );
    }

    public FieldAddMode getNestingMode() {
        return nestingMode.getValue();
    }

    /**
     * Returns the text even while the row is hidden, so callers should check getNestingMode first.
     */
    public String getNestedName() {
        return nestedName.getText();
    }

    public void setNestedName(String value) {
        nestedName.setText(value);
    }
}
