package app.utils.gui;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A search box holding a filter for a list.
 */
public class FilterText extends HintTextBox {

    public FilterText(Composite parent, String hint) {
        super(parent, hint, SWT.SEARCH | SWT.ICON_SEARCH);
    }

    public Optional<String> getFilterValue() {
        return getValue();
    }

    /** Runs the listener whenever the filter changes. */
    public void addFilterListener(Runnable listener) {
        // Hint text swapping in or out is not reported, only the typed value.
        addTextModifyListener(listener);
    }
}
