package t3.utils.state;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

/**
 * An object whose state is saved with the session and built back from it on the next start.
 * <p>
 * An implementing class has a constructor taking its own {@link State} subclass and the
 * {@link StateParams}; the state's {@link State#createAction} calls it. While that runs, the state
 * is the pending import, and child objects restore from the entries it holds under their
 * subordinate state keys.
 */
public interface ArchiveImportPage {

	/** The current state of this object. */
	State getState();

	/** Registers this newly built object so that its state is saved with the session. */
	default void initialize() {
		// A new random id; an object registered already keeps the id it has.
		StateManager.getInstance().register(this);
	}

	/** Stops saving the state of this object. */
	default void unregisterState() {
		StateManager.getInstance().unregister(this);
	}

	/** Tells the state manager that the state of this object changed and is to be saved. */
	default void fireStateChanged() {
		StateManager.getInstance().markChanged();
	}

	/**
	 * Saves this object's state for a parent state: a reference to the saved session entry when
	 * this object is registered, else its state itself.
	 */
	default Map<String, Object> toStateMap(State parent) {
		// A registered object is saved as its own session entry. The parent holds only a map with
		// its id, so the state is not saved twice.
		String id = StateManager.getInstance().idOf(this);
		if (id != null) {
			Map<String, Object> reference = new java.util.LinkedHashMap<>();
			reference.put(StateManager.ID_KEY, id);
			return reference;
		}
		// Not registered: the state itself is embedded in the parent's state.
		return getState();
	}

	/**
	 * Runs the action once the session restoration has finished, at once when none is running.
	 */
	default void runWhenReady(Runnable action) {
		StateFactory.whenReady(action);
	}

	/** Whether the session restoration has finished. */
	default boolean isReady() {
		return !StateFactory.isRestoring();
	}

	/**
	 * Saves the value of the control in this object's state under the given key (see
	 * {@link #writeState(State)}) and restores it from there (see {@link #restoreBaseState()}).
	 */
	default void bindStateKey(Control control, String key) {
		// One map per object, created on first use; binding a key again replaces its control.
		StateFactory.boundControls(this).put(key, control);
	}

	/** Saves the values of the bound controls in the given state. */
	default void writeState(State state) {
		StateFactory.boundControls(this).forEach((key, control) -> {
			// A disposed control is skipped, so the state keeps whatever it held under that key.
			if (!control.isDisposed()) {
				state.put(key, StateFactory.valueOf(control));
			}
		});
	}

	/** Gives the bound controls the values saved in the state being restored. */
	default void restoreBaseState() {
		// Has an effect only while restore() has pushed a state, i.e. inside a constructor run by
		// createAction.
		State state = pendingImport();
		if (state == null) {
			return;
		}
		StateFactory.boundControls(this).forEach((key, control) -> {
			// A key missing from an older saved state leaves the control's current value.
			if (state.containsKey(key) && !control.isDisposed()) {
				StateFactory.setValue(control, state.get(key));
			}
		});
	}

	/** The state being restored now, or null when nothing is restored. */
	static State pendingImport() {
		// The innermost state being restored; restore() pushes and pops it around createAction.
		return StateFactory.PENDING.peek();
	}

	/**
	 * The key under which objects of the given class are saved in their parent's state: what its
	 * static getSubordinateStateKey() returns, else the simple class name.
	 */
	static String subordinateKey(Class<?> type) {
		try {
			// getMethod sees public methods only, inherited ones included; a non-static method of
			// that name is ignored.
			Method method = type.getMethod("getSubordinateStateKey");
			if (Modifier.isStatic(method.getModifiers())) {
				return (String) method.invoke(null);
			}
		} catch (NoSuchMethodException e) {
			// no key of its own
		} catch (ReflectiveOperationException e) {
			// Other reflection failures are logged, and the simple class name is used instead.
			Logger.error(e, "Cannot read the state key of {}", type.getName());
		}
		return type.getSimpleName();
	}

	/**
	 * Restores an object of the given type from the entry the pending import holds under the
	 * type's subordinate key; null when nothing is restored or there is no such entry.
	 */
	static <T> T restore(Class<T> type, StateParams params) {
		State parent = pendingImport();
		if (parent == null) {
			return null;
		}
		Object entry = parent.get(subordinateKey(type));
		// An entry that is missing or not a map restores nothing.
		return entry instanceof Map ? restore(type, (Map<?, ?>) entry, params) : null;
	}

	/**
	 * Restores an object of the given type from the session entry saved under the given id; null
	 * when there is none.
	 */
	static <T> T restore(Class<T> type, String id, StateParams params) {
		return restore(type, StateManager.getInstance().get(id), params);
	}

	/**
	 * Restores an object of the given type from a saved state, a map of its values or a reference
	 * to a session entry. Returns null when the state is null, of another type or cannot be
	 * restored (the failure is logged).
	 */
	@SuppressWarnings("unchecked")
	static <T> T restore(Class<T> type, Map<?, ?> saved, StateParams params) {
		if (saved == null) {
			return null;
		}
		try {
			// Turns an id reference into its session entry. Gives null for a typed state of
			// another type.
			State state = StateFactory.forType(type, saved);
			if (state == null) {
				return null;
			}
			// Looked up before createAction, so the restored object is registered again under the
			// entry's id.
			String entryId = StateManager.getInstance().idOfEntry(state);
			ArchiveImportPage result;
			// Pushed so that children restored from the constructor find this state through
			// pendingImport. It is popped in finally even when the constructor throws.
			StateFactory.PENDING.push(state);
			try {
				// Constructors always get a StateParams, never null.
				result = state.createAction(params == null ? new StateParams() : params);
			} finally {
				StateFactory.PENDING.pop();
			}
			// The state built an object of some other class; it is logged and not returned.
			if (result != null && !type.isInstance(result)) {
				Logger.warn("State of type {} did not restore a {}", state.getType(), type.getName());
				return null;
			}
			// Activation waits until all restoration work has finished.
			if (result instanceof ArchiveMessage) {
				StateFactory.activateAfterRestore((ArchiveMessage) result);
			}
			if (result != null && entryId != null) {
				// a restored session entry is saved again under the same id
				StateManager.getInstance().register(result, entryId);
			}
			return (T) result;
		} catch (Exception e) {
			Logger.error(e, "Failed to restore a {} from its saved state", type.getName());
			return null;
		}
	}
}
