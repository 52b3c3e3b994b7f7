package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * One choice of a radio group: its value, the label of its button and a longer description.
 */
public class ChoiceItem {

    private final Object value;
    private final String label;
    private final String description;
    private final boolean enabled;
    /**
     * This stays null until addTo is called, and each later call replaces it.
     */
    private Button button;

    public ChoiceItem(Object value, String label, String description) {
        this(value, label, description, true);
    }

    public ChoiceItem(Object value, String label, String description, boolean enabled) {
        this.value = value;
        this.label = label;
        this.description = description;
        this.enabled = enabled;
    }

    /** Creates the radio button in the parent; the listener hears its selection events. */
    public Button addTo(Composite parent, Listener selectionListener) {
        // Each call creates a new button, and getButton returns only the latest one.
        button = new Button(parent, SWT.RADIO);
        button.setText(label);
        // A disabled choice still gets a button, which is shown but cannot be picked.
        button.setEnabled(enabled);
        // SWT sends Selection to radio buttons both when they are selected and when they are
        // deselected, so the listener should check the button's state.
        button.addListener(SWT.Selection, selectionListener);
        return button;
    }

    /** The radio button, once {@link #addTo} created it. */
    public Button getButton() {
        return button;
    }

    public Object getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Not shown on the button; only the label is.
     */
    public String getDescription() {
        return description;
    }
}
