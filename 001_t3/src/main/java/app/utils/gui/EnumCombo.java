/*
 * Offers the constants of an enum through one ContentViewer that fills this composite by a
 * FillLayout. forEnum and create build the same combo, and getSelected, select, onSelect,
 * addChangeListener and setEnabled all forward to that viewer, so the composite itself holds no
 * selection state.
 */
package app.utils.gui;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A combo offering every constant of an enum, in declaration order.
 */
public class EnumCombo<E extends Enum<E>> extends Composite {

    private final ContentViewer viewer;

    private EnumCombo(Composite parent, Class<E> type, E selected, Function<E, String> labels) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        // getEnumConstants gives the constants in declaration order, and selected becomes the
        // viewer's starting selection.
        viewer = new ContentViewer(this, Arrays.asList(type.getEnumConstants()), selected, labels);
    }

    public static <E extends Enum<E>> EnumCombo<E> forEnum(Composite parent, Class<E> type, E selected,
            Function<E, String> labels) {
        return new EnumCombo<>(parent, type, selected, labels);
    }

    public static <E extends Enum<E>> EnumCombo<E> create(Composite parent, Class<E> type, E selected,
            Function<E, String> labels) {
        return new EnumCombo<>(parent, type, selected, labels);
    }

    /**
     * The cast relies on the viewer being given only constants of E, by the constructor and by
     * select.
     */
    @SuppressWarnings("unchecked")
    public E getSelected() {
        return (E) viewer.getSelectedItem();
    }

    public void select(E value) {
        viewer.setSelectedItem(value);
    }

    /** The consumer hears every constant the user picks. */
    public void onSelect(Consumer<E> consumer) {
        viewer.addListener(consumer);
    }

    public void addChangeListener(Consumer<E> consumer) {
        viewer.addListener(consumer);
    }

    /**
     * Passes the flag on to the viewer too, so the combo inside is disabled along with the
     * composite.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        viewer.setEnabled(enabled);
    }
}
