package t3.utils.state;

import java.lang.reflect.Constructor;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.mapper.Mapper;

import t3.utils.NestedMap;
import t3.utils.WeakIdentityMap;
import t3.utils.XStreams;
import t3.utils.m.console.ConsoleModel;

/**
 * Builds {@link State} objects from saved values, and writes and reads them as XML.
 */
public final class StateFactory {

	/** The states being restored, innermost first. Restoring happens on the UI thread only. */
	static final Deque<State> PENDING = new ArrayDeque<>();

	/**
	 * Uses StateConverter, so a state is read back as its own class.
	 */
	private static final XStream XSTREAM = createXStream();

	/** Restoration work put off until the objects restored first are in place. */
	private static final Deque<Runnable> RESTORE_QUEUE = new ArrayDeque<>();

	/** Actions waiting for the end of the restoration. */
	private static final List<Runnable> WHEN_READY = new ArrayList<>();

	/** Restored objects to activate at the end of the restoration. */
	private static final List<ArchiveMessage> TO_ACTIVATE = new ArrayList<>();

	/**
	 * True from the first queued work or activation until restoreNext finds the queue empty.
	 */
	private static boolean restoring;

	/** The controls each object saves the values of, by key. */
	@SuppressWarnings("rawtypes")
	private static final Map BOUND_CONTROLS = new WeakIdentityMap();

	private StateFactory() {
	}

	/**
	 * A state holding the given values, to be restored through the type of the object it
	 * describes (see {@link ArchiveImportPage#restore(Class, Map, StateParams)}); null when there
	 * are no values.
	 */
	public static State create(NestedMap values) {
		// Null or empty values give null, never an empty state.
		if (values == null || values.isEmpty()) {
			return null;
		}
		// Untyped: forType rebuilds these values as the state class of the type being restored.
		return new SavedValues(values.getData());
	}

	static boolean isRestoring() {
		return restoring;
	}

	/** Runs the action at the end of the restoration, at once when none is running. */
	static void whenReady(Runnable action) {
		if (restoring) {
			WHEN_READY.add(action);
		} else {
			action.run();
		}
	}

	/** Puts restoration work off until after the current restoration step. */
	public static void enqueue(Runnable work) {
		RESTORE_QUEUE.add(work);
		// Starts the loop when idle; while it runs, new work simply joins the queue.
		startRestoring();
	}

	/** Activates the restored object once all restoration work is done. */
	static void activateAfterRestore(ArchiveMessage restored) {
		TO_ACTIVATE.add(restored);
		// An activation alone also starts the loop, so onActivate runs even when no work was
		// queued.
		startRestoring();
	}

	private static void startRestoring() {
		if (!restoring) {
			// Set before asyncExec, so further calls in the same turn do not schedule a second
			// loop.
			restoring = true;
			Display.getDefault().asyncExec(StateFactory::restoreNext);
		}
	}

	/**
	 * Runs one piece of restoration work per turn of the event loop, so that the window stays
	 * responsive; when all is done, runs the waiting actions and activates the restored objects.
	 */
	private static void restoreNext() {
		Runnable work = RESTORE_QUEUE.poll();
		if (work != null) {
			try {
				// A failing piece is logged and skipped; the remaining work still runs.
				work.run();
			} catch (Exception e) {
				Logger.error(e, "Failed to restore part of the saved session");
			}
			// Rescheduled instead of looping, so paint and input events are handled between
			// pieces.
			Display.getCurrent().asyncExec(StateFactory::restoreNext);
			return;
		}
		// Cleared before the actions run: whenReady inside them runs at once, and enqueue starts a
		// new round.
		restoring = false;
		// Copied and cleared first, so entries added while running do not change these loops.
		List<Runnable> actions = new ArrayList<>(WHEN_READY);
		WHEN_READY.clear();
		List<ArchiveMessage> restored = new ArrayList<>(TO_ACTIVATE);
		TO_ACTIVATE.clear();
		// Restored objects are activated first, in restore order, and then the waiting actions
		// run.
		for (ArchiveMessage message : restored) {
			runLogged(message::onActivate);
		}
		for (Runnable action : actions) {
			runLogged(action);
		}
	}

	private static void runLogged(Runnable action) {
		try {
			action.run();
		} catch (Exception e) {
			Logger.error(e, "Failed to complete the restored session");
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Control> boundControls(ArchiveImportPage owner) {
		// Created on first use and kept, so later binds and reads see the same map for an owner.
		Map<String, Control> controls = (Map<String, Control>) BOUND_CONTROLS.get(owner);
		if (controls == null) {
			controls = new LinkedHashMap<>();
			BOUND_CONTROLS.put(owner, controls);
		}
		return controls;
	}

	/** The value a control shows: selection of a button, text of a combo or text field. */
	static Object valueOf(Control control) {
		// Boolean for buttons, Integer for spinners, String otherwise; setValue casts back to
		// these types.
		if (control instanceof Button) {
			return ((Button) control).getSelection();
		}
		if (control instanceof Combo) {
			return ((Combo) control).getText();
		}
		if (control instanceof Text) {
			return ((Text) control).getText();
		}
		if (control instanceof Spinner) {
			return ((Spinner) control).getSelection();
		}
		if (control instanceof ConsoleModel) {
			return ((ConsoleModel) control).getText();
		}
		// Any other control throws, which ends writeState at that control.
		throw new IllegalArgumentException("Cannot save the value of a " + control.getClass().getName());
	}

	/** Shows the saved value in the control and lets its listeners know. */
	static void setValue(Control control, Object value) {
		// The value must have the type valueOf saved, or the cast throws; other controls are left
		// unchanged.
		if (control instanceof Button) {
			((Button) control).setSelection((Boolean) value);
			// Programmatic setSelection sends no selection event, so listeners are told here.
			control.notifyListeners(SWT.Selection, new Event());
		} else if (control instanceof Combo) {
			Combo combo = (Combo) control;
			int index = combo.indexOf((String) value);
			if (index >= 0) {
				combo.select(index);
			} else {
				// A text not in the list is shown as typed text.
				combo.setText((String) value);
			}
			control.notifyListeners(SWT.Selection, new Event());
		} else if (control instanceof Text) {
			((Text) control).setText((String) value);
		} else if (control instanceof ConsoleModel) {
			((ConsoleModel) control).setText((String) value);
		} else if (control instanceof Spinner) {
			((Spinner) control).setSelection((Integer) value);
			control.notifyListeners(SWT.Selection, new Event());
		}
	}

	/** A copy of the given state, of the same class. */
	static State copy(State state) {
		// Round trip through XSTREAM gives a deep copy of the same class.
		return (State) XSTREAM.fromXML(XSTREAM.toXML(state));
	}

	static String toXml(Object value) {
		return XSTREAM.toXML(value);
	}

	static Object fromXml(String xml) {
		return XSTREAM.fromXML(xml);
	}

	/**
	 * The state an object of the given type is restored from: the saved state itself when it
	 * already is of the type's state class, the session entry a reference names, or else the
	 * saved values in the type's state class. Null when there is none.
	 */
	static State forType(Class<?> type, Map<?, ?> saved) throws ReflectiveOperationException {
		Class<? extends State> stateClass = stateClassOf(type);
		// A typed state is used as it is when it matches the type's state class, or when the type
		// has none.
		if (saved instanceof State && !(saved instanceof SavedValues)
				&& (stateClass == null || stateClass.isInstance(saved))) {
			return (State) saved;
		}
		// Only plain maps are read as references; a State holding an id key is not.
		if (!(saved instanceof State) && saved.get(StateManager.ID_KEY) instanceof String) {
			// a reference to a session entry, maybe with values the parent keeps beside it
			State entry = StateManager.getInstance().get((String) saved.get(StateManager.ID_KEY));
			// The entry is a State, so the recursion never reads it as a reference again.
			return entry == null ? null : forType(type, entry);
		}
		if (stateClass == null) {
			Logger.warn("{} has no state to restore it from", type.getName());
			return null;
		}
		// A state class needs a constructor taking a Map; it may be private.
		Constructor<? extends State> constructor = stateClass.getDeclaredConstructor(Map.class);
		constructor.setAccessible(true);
		State state = constructor.newInstance(saved);
		// A typed state whose type name differs from the rebuilt one restores nothing.
		if (saved instanceof State && !(saved instanceof SavedValues)
				&& !state.getType().equals(((State) saved).getType())) {
			// the saved state is of another type: it does not describe an object of this class
			return null;
		}
		return state;
	}

	/** The State subclass that the given class is restored from, or null when it has none. */
	@SuppressWarnings("unchecked")
	static Class<? extends State> stateClassOf(Class<?> type) {
		// The first matching constructor decides, and declared constructors come in no specified
		// order.
		for (Constructor<?> constructor : type.getDeclaredConstructors()) {
			Class<?>[] parameters = constructor.getParameterTypes();
			if (parameters.length == 2 && State.class.isAssignableFrom(parameters[0])
					&& parameters[1] == StateParams.class) {
				return (Class<? extends State>) parameters[0];
			}
		}
		return null;
	}

	private static XStream createXStream() {
		XStream xstream = XStreams.create();
		// Very high priority, so this converter is chosen for every State subclass.
		xstream.registerConverter(new StateConverter(xstream.getMapper()), XStream.PRIORITY_VERY_HIGH);
		return xstream;
	}

	/**
	 * Values read from outside a state of a known type; they are restored through the state class
	 * of the requested type.
	 */
	private static final class SavedValues extends State {
		/**
		 * No-arg constructor used by StateConverter's fallback.
		 */
		SavedValues() {
		}

		SavedValues(Map<?, ?> values) {
			super(values);
		}

		@Override
		public int defaultVersion() {
			return 1;
		}

		@Override
		public String getType() {
			return "";
		}

		@Override
		public ArchiveImportPage createAction(StateParams params) {
			// Never built into an object; forType first converts these values into a real state
			// class.
			return null;
		}
	}

	/**
	 * Writes a state as its class and entries only; a state class that cannot be built again is
	 * read back as saved values of no type.
	 */
	private static final class StateConverter extends MapConverter {
		StateConverter(Mapper mapper) {
			super(mapper);
		}

		@Override
		public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
			return type != null && State.class.isAssignableFrom(type);
		}

		@Override
		protected Object createCollection(@SuppressWarnings("rawtypes") Class type) {
			try {
				// The no-arg constructor runs first and may put a default version. The saved
				// entries read afterwards overwrite it.
				Constructor<?> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				return constructor.newInstance();
			} catch (ReflectiveOperationException e) {
				// A class with no no-arg constructor keeps its values as SavedValues, which can
				// still be restored by type.
				return new SavedValues();
			}
		}
	}
}
