/*
 * Wraps a ContentViewer and only renames its selection calls: select, getSelection and getSelected
 * forward to setSelectedItem and getSelectedItem, and setSelectionHandler forwards to addListener.
 */
package app.utils.gui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;

/**
 * A {@link ContentViewer} with the selection calls its users name differently.
 */
public class ComboSelector extends ContentViewer {

    public ComboSelector(Composite parent, Function<?, String> labelMapper) {
        super(parent, labelMapper);
    }

    public ComboSelector(Composite parent, List items, Function<?, String> labelMapper) {
        super(parent, items, labelMapper);
    }

    public void select(Object item) {
        setSelectedItem(item);
    }

    public Object getSelection() {
        return getSelectedItem();
    }

    public Object getSelected() {
        return getSelectedItem();
    }

    /**
     * The raw Consumer goes straight to the viewer's addListener, so the selection handler hears
     * what any other listener of the viewer hears.
     */
    public void setSelectionHandler(Consumer handler) {
        addListener(handler);
    }
}
