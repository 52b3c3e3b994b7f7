/*
 * Wraps an SWT combo around a list of items: the combo shows each item's label, and selectedIndex
 * links a combo position to the item at the same position in items. setItems fills both.
 * ComboSelectionListener checks each user choice against the filters, then either reverts it or
 * stores the index and notifies the listeners. The setters change the selection silently, without
 * filters or listeners.
 */
package app.utils.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

public class ContentViewer<T> extends Composite {

	/**
	 * ComboSelectionListener tests each of these, in order, against every user choice. The first
	 * one that returns false vetoes the choice.
	 */
	final List<Predicate>	filters      = new ArrayList<>();
	private final List<Consumer<Object>>	listeners    = new ArrayList<>();
	/**
	 * This stays null until setItems runs, so the first constructor leaves getSelectedItem,
	 * getItems and getItemCount without a list.
	 */
	List						items;
	private final Function<Object, String>	labelMapper;
	final Combo						combo;
	/**
	 * This is an index into both items and the combo, which setItems keeps aligned.
	 */
	int						selectedIndex;


    public ContentViewer(final Composite parent,
    	                final Function<?, String> labelMapper) {
    	super(parent, SWT.NONE);

		// The mapper is applied to raw items, so it must accept every element type that is later
		// passed to setItems.
		this.labelMapper = (Function<Object, String>) labelMapper;
		setLayout(LayoutBuilder.create().build());

		combo = (Combo)WidgetFactory.combo.createWidget(this);
		combo.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());
		combo.addSelectionListener(new ComboSelectionListener(this));
    }


    public ContentViewer(final Composite parent,
    	                List items,
    	                Function<?, String> labelMapper) {
    	this(parent, items, null, labelMapper);
    }


    public ContentViewer(final Composite parent,
    	                List items,
    	                Object selected,
    	                Function<?, String> labelMapper) {
    	this(parent, labelMapper);
    	setItems(items, selected);
    }


    public void setItems(List<?> items,
    	                Object selected) {
    	// The mapper runs twice per item, once here and once for the combo labels, so it must
    	// return the same answer both times to keep the indices aligned. For example, with [A, B,
    	// C] and B mapped to null, the copy is [A, C] and the combo holds the labels of A and C.
    	this.items = Collections.unmodifiableList(items.stream()
    	                                               .filter(item -> labelMapper.apply(item) != null)
    	                                               .collect(Collectors.toList()));
		// Clears the combo so that repeated calls to setItems replace the entries instead of
		// adding to them.
		combo.removeAll();
		// Items whose label maps to null are left out of the copy and of the combo.
		items.stream()
		     .map(labelMapper)
		     .filter(item -> item != null)
		     .forEach(combo::add);

		try {
			// A selected value that is absent from the kept items, null included, falls back to
			// index 0.
			this.selectedIndex = this.items.indexOf(selected);
			if (this.selectedIndex < 0) {
				this.selectedIndex = 0;
			}
		} catch (NullPointerException uError) {
			this.selectedIndex = 0;
		}

		// On an empty list the index stays 0 but the combo has no item 0, so nothing is selected
		// and getSelectedItem returns null.
		if (this.selectedIndex < combo.getItemCount()) {
			combo.select(this.selectedIndex);
		}
    }


    public static ContentViewer forEnum(final Composite parent,
    		final Class<? extends Enum> enumClass,
    		final Enum selected,
    		final Function<Object, String> labelMapper) {
    	// Lists the constants in declaration order, exactly as create does, but without the type
    	// parameter.
    	return new ContentViewer(parent, Arrays.asList(enumClass.getEnumConstants()), selected, labelMapper);
    }


    public Object getSelectedItem() {
    	// This guard covers the empty list, where index 0 is out of range.
    	if (selectedIndex < 0 || selectedIndex >= items.size()) return null;
    	return items.get(selectedIndex);
    }


    public void setSelectedItem(Object item) {
    	int idx = items.indexOf(item);
    	// The item must be in the kept items. Programmatic selection skips the filters and does
    	// not notify the listeners.
    	if (idx < 0) throw new IllegalArgumentException("item not found");
    	if (idx != selectedIndex && idx >= 0) {
    		this.selectedIndex = idx;
    		combo.select(selectedIndex);
    	}
    }


    public List getItems() {
    	return items;
    }


	/**
	 * Runs the listeners in the order they were added. Only ComboSelectionListener calls this,
	 * after every filter has passed.
	 */
	final void notifyListeners(final Object item) {
		listeners.forEach(listener -> listener.accept(item));
	}


	public void addFilter(Predicate<Object> filter) {
		filters.add(filter);
	}


	public void addListener(Consumer listener) {
		listeners.add(listener);
	}

	public void onSelectionChanged(Consumer listener) {
		addListener(listener);
	}

	public Object getSelectedValue() {
		return getSelectedItem();
	}


	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Forwards the state to the combo itself as well as to this composite.
		combo.setEnabled(enabled);
	}


	public int getItemCount() {
		return items.size();
	}

	/** A viewer over every constant of the enum, in declaration order, typed by it. */
	public static <E extends Enum<E>> ContentViewer<E> create(final Composite parent,
			final Class<E> enumClass,
			final E selected,
			final Function<E, String> labelMapper) {
		return new ContentViewer<>(parent, Arrays.asList(enumClass.getEnumConstants()), selected, labelMapper);
	}

	/** The selected item (see getSelectedItem), typed. */
	@SuppressWarnings("unchecked")
	public T getValue() {
		return (T) getSelectedItem();
	}

	/** Same as {@link #setSelectedItem(Object)}. */
	public void setSelection(T item) {
		setSelectedItem(item);
	}

	/** The listener hears each item the user selects: see addListener. */
	public void addSelectionHandler(Consumer listener) {
		addListener(listener);
	}

	/** The listener hears each item the user selects, typed: see addListener. */
	public void addValueListener(Consumer<T> listener) {
		addListener(listener);
	}

	/** Same as {@link #addValueListener(Consumer)}. */
	public void addValueChangeListener(Consumer<T> listener) {
		addListener(listener);
	}

	/** The listener hears each item the user selects, as an Optional empty for none. */
	public void setOnChange(Consumer<Optional> listener) {
		addListener(item -> listener.accept(Optional.ofNullable(item)));
	}

} //class ContentViewer
