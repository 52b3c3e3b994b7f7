package app.utils.gui;

import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

/**
 * A row of links above a view, one per filter option; choosing one hands its value to the
 * consumer given with the options.
 */
public class FilterBar extends Composite {

    public FilterBar(Composite parent, int style) {
        super(parent, style);
        RowLayout layout = new RowLayout(SWT.HORIZONTAL);
        layout.center = true;
        layout.spacing = 8;
        setLayout(layout);
    }

    /** Replaces the links by one per option (label to value), in the map's order. */
    public <T> void setOptions(Map<String, ? extends T> options, Consumer<T> onChoose) {
        // The old links are disposed first, so calling this again replaces the options instead of
        // adding to them.
        for (Control child : getChildren()) {
            child.dispose();
        }
        options.forEach((label, value) -> {
            Link link = new Link(this, SWT.NONE);
            // "&" is doubled so the label shows it literally instead of taking it as a mnemonic
            // marker.
            link.setText("<a>" + label.replace("&", "&&") + "</a>");
            link.addListener(SWT.Selection, e -> onChoose.accept(value));
        });
        // The bar and its parent are laid out again because the bar's size changes with the number
        // of links.
        layout(true, true);
        getParent().layout(true, true);
    }
}
