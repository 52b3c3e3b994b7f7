/*
 * A tri-state check box whose addStateListener only passes the listener on to the inherited
 * addValueListener.
 */
package t3.utils.swtutil;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import t3.utils.TriState;
import t3.utils.widgets.TriStateCheckBox;

/**
 * A {@link TriStateCheckBox} under another name.
 */
public class TriStateButton extends TriStateCheckBox {

    public TriStateButton(Composite parent) {
        super(parent);
    }

    public void addStateListener(Consumer<TriState> listener) {
        addValueListener(listener);
    }
}
