package app.utils.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.CommandArgument;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * A command line flag the user can switch on with a check box. Selection listeners may be added
 * before the check box exists; they are attached when it is created.
 */
public class OptionBase {

    /** The flag, e.g. "--drop". */
    public final String optionName;
    protected final String uiName;
    protected final String description;
    private boolean selected;
    private final List<SelectionListener> selectionListeners = new ArrayList<>();
    /**
     * Null until createControl runs; each method that touches the button checks it first.
     */
    protected Button button;

    public OptionBase(String optionName, String uiName, String description, boolean selected) {
        this.optionName = optionName;
        this.uiName = uiName;
        this.description = description;
        this.selected = selected;
    }

    public String getOptionName() {
        return optionName;
    }

    /** Whether the option may be used now; subclasses add their rules. */
    public boolean isAvailable() {
        return true;
    }

    /**
     * Creates the check box, labelled with the UI name and explained by the description in its tool
     * tip; indented options sit further right.
     */
    public void createControl(Composite parent, boolean indented) {
        button = new Button(parent, SWT.CHECK);
        button.setText(uiName);
        button.setToolTipText(description);
        // The check box starts with the stored state, including changes made by setSelected before
        // it existed.
        button.setSelection(selected);
        button.setLayoutData(LayoutDataBuilder.create().indent(indented ? 20 : 0, 0).build());
        // Keeps the state in the field, so isSelected still works after the check box is disposed.
        button.addListener(SWT.Selection, e -> selected = button.getSelection());
        // Listeners added before the check box existed are attached now. The list keeps every
        // listener, so a new check box gets all of them.
        selectionListeners.forEach(button::addSelectionListener);
    }

    public Button getControl() {
        return button;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        // Setting the state in code fires no Selection event, so the selection listeners do not
        // run.
        if (button != null && !button.isDisposed()) {
            button.setSelection(selected);
        }
    }

    /**
     * The enabled state is not stored; before createControl this has no effect, and a new check
     * box starts enabled.
     */
    public void setEnabled(boolean enabled) {
        if (button != null && !button.isDisposed()) {
            button.setEnabled(enabled);
        }
    }

    public void addSelectionListener(SelectionListener listener) {
        selectionListeners.add(listener);
        if (button != null && !button.isDisposed()) {
            button.addSelectionListener(listener);
        }
    }

    /** The flag as a command argument. */
    public CommandArgument getArgument() {
        return new CommandArgument(optionName);
    }
}
