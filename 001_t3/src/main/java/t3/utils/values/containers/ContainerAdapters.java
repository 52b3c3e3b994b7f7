package t3.utils.values.containers;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import t3.utils.bson2.containers.ContainerSpec;

/**
 * The container adapters for maps and documents (their entries), collections and iterables
 * (their elements) and arrays.
 */
public final class ContainerAdapters {

	/**
	 * Adapts the entries, so each item is a Map.Entry carrying key and value.
	 */
	private static final ContainerAdapter MAP = o -> of(((Map<?, ?>) o).entrySet());
	private static final ContainerAdapter COLLECTION = o -> of((Collection<?>) o);
	/**
	 * Copies the elements once, so size() is known; the iterable is walked only when adapted.
	 */
	private static final ContainerAdapter ITERABLE = o -> {
		List<Object> items = new ArrayList<>();
		((Iterable<?>) o).forEach(items::add);
		return of(items);
	};
	/**
	 * Reflection covers primitive arrays too; their elements come back boxed, e.g. an int[] gives
	 * Integers.
	 */
	private static final ContainerAdapter ARRAY = o -> {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < Array.getLength(o); i++) {
			items.add(Array.get(o, i));
		}
		return of(items);
	};

	private ContainerAdapters() {
	}

	/**
	 * Size and iteration read the given collection each time, so for collections and maps later
	 * changes show through.
	 */
	private static ContainerSpec of(Collection<?> items) {
		return new ContainerSpec() {
			@Override
			public int size() {
				return items.size();
			}

			@SuppressWarnings("unchecked")
			@Override
			public Iterator<Object> iterator() {
				return (Iterator<Object>) items.iterator();
			}

			@Override
			public String toString() {
				return Arrays.toString(items.toArray());
			}
		};
	}

	/** The adapter for the class, or null when it is no known container. */
	public static ContainerAdapter getAdapter(Class<?> type) {
		// Order matters: Collection is tested before Iterable so collections are not copied;
		// arrays implement neither interface.
		if (Map.class.isAssignableFrom(type)) {
			return MAP;
		}
		if (Collection.class.isAssignableFrom(type)) {
			return COLLECTION;
		}
		if (Iterable.class.isAssignableFrom(type)) {
			return ITERABLE;
		}
		if (type.isArray()) {
			return ARRAY;
		}
		return null;
	}

	/** The adapter for the class; fails for a class that is no known container. */
	public static ContainerAdapter forClass(Class<?> type) {
		ContainerAdapter adapter = getAdapter(type);
		if (adapter == null) {
			throw new IllegalArgumentException("No container adapter for " + type);
		}
		return adapter;
	}
}
