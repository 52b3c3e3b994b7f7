/*
 * The value lives in a field, so it can be set and read before the text field exists;
 * createControl copies it into the field, and a modify listener copies each edit back and checks
 * it again. Modify listeners added early are kept and attached at creation. getArgument pairs the
 * flag with the trimmed value.
 */
package app.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.CommandArgument;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * An option that takes a value: a check box followed by a text field. A validator may refuse the
 * value with a message (an empty message means the value is fine); the field then shows the message
 * in its tool tip on an error background.
 */
public class ValueOptionBase extends OptionBase {

    private Text text;
    /**
     * Never null, because setText maps null to empty; validate relies on that.
     */
    private String value = "";
    private Function<String, String> validator;
    private final List<ModifyListener> modifyListeners = new ArrayList<>();
    private Color normalBackground;

    public ValueOptionBase(String optionName, String uiName, String description, boolean selected) {
        super(optionName, uiName, description, selected);
    }

    @Override
    public void createControl(Composite parent, boolean indented) {
        super.createControl(parent, indented);
        text = new Text(parent, SWT.BORDER | SWT.SINGLE);
        text.setText(value);
        text.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false)
                .indent(indented ? 40 : 20, 0).build());
        // Captured before any check, so a valid value can restore the original background.
        normalBackground = text.getBackground();
        text.addModifyListener(e -> {
            value = text.getText();
            validate();
        });
        // These are attached after the internal listener, so by the time they run getText already
        // returns the new value.
        modifyListeners.forEach(text::addModifyListener);
        validate();
    }

    private void validate() {
        // An empty value is never checked, so an unfilled field shows no error: a value of ""
        // gives the message "" and the normal background.
        String message = validator == null || value.isEmpty() ? "" : validator.apply(value);
        // A validator that returns null accepts the value.
        boolean valid = message == null || message.isEmpty();
        text.setToolTipText(valid ? description : message);
        text.setBackground(valid ? normalBackground : Colors.errorBackground());
    }

    /**
     * Not applied at once: the value is checked with it only on the next edit, or at createControl
     * if it is set before that.
     */
    public void setValidator(Function<String, String> validator) {
        this.validator = validator;
    }

    public void addModifyListener(ModifyListener listener) {
        modifyListeners.add(listener);
        if (text != null && !text.isDisposed()) {
            text.addModifyListener(listener);
        }
    }

    public String getText() {
        return value;
    }

    public void setText(String value) {
        this.value = value == null ? "" : value;
        if (text != null && !text.isDisposed()) {
            // Text.setText fires the modify listener, which stores the same value and checks it
            // again.
            text.setText(this.value);
        }
    }

    /** Empties the value and unselects the option. */
    public void reset() {
        setText("");
        setSelected(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (text != null && !text.isDisposed()) {
            text.setEnabled(enabled);
        }
    }

    @Override
    public CommandArgument getArgument() {
        // Only the argument is trimmed; for example " 42 " is passed as "42" while the field keeps
        // its spaces.
        return new CommandArgument(optionName, value.trim());
    }
}
