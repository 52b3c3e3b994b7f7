package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.TriState;

/**
 * A check box with a third, partly checked state (shown grayed). A click by the user sets it
 * checked, or unchecked when it was checked; the listeners hear of every change the user makes.
 */
public class TriStateCheckBox extends Composite {

    private final Button button;
    private final List<Consumer<TriState>> listeners = new ArrayList<>();
    private TriState state = TriState.FALSE;

    public TriStateCheckBox(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        button = new Button(this, SWT.CHECK);
        // A click only toggles between checked and unchecked, and a click from MIDDLE gives TRUE.
        // MIDDLE is reached only through setState.
        button.addListener(SWT.Selection, e -> {
            setState(state == TriState.TRUE ? TriState.FALSE : TriState.TRUE);
            // Listeners hear only of clicks, and only after both the state and the button are
            // updated.
            listeners.forEach(l -> l.accept(state));
        });
    }

    public Button getButton() {
        return button;
    }

    public TriState getState() {
        return state;
    }

    /** Shows the state; the listeners are not told. */
    public void setState(TriState state) {
        this.state = state;
        // A grayed check shows as partly checked only together with selection, so MIDDLE selects
        // the button as well.
        button.setSelection(state != TriState.FALSE);
        button.setGrayed(state == TriState.MIDDLE);
    }

    public TriState getValue() {
        return getState();
    }

    public void setValue(TriState value) {
        setState(value);
    }

    /**
     * Replaces every listener, including those added through addValueListener.
     */
    public void setStateListener(Consumer<TriState> listener) {
        listeners.clear();
        listeners.add(listener);
    }

    public void addValueListener(Consumer<TriState> listener) {
        listeners.add(listener);
    }

    @Override
    public void setToolTipText(String text) {
        // The button fills the whole composite, so the tooltip is set on it too, or the button
        // would hide the composite's tooltip.
        super.setToolTipText(text);
        button.setToolTipText(text);
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        button.setBackground(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}
