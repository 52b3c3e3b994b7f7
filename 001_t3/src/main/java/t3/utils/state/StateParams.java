package t3.utils.state;

import java.util.HashMap;
import java.util.Map;

/**
 * The live objects (parent widget, callbacks...) a restored object needs besides its saved
 * state, given as name/value pairs.
 */
public class StateParams {
	private final Map<String, Object> values = new HashMap<>();

	/**
	 * Arguments alternate name, value, name, value; an odd count throws before anything is stored.
	 */
	public StateParams(Object... namesAndValues) {
		if (namesAndValues.length % 2 != 0) {
			throw new IllegalArgumentException("names and values must come in pairs");
		}
		for (int i = 0; i < namesAndValues.length; i += 2) {
			// A repeated name keeps its last value, and a name that is not a String throws
			// ClassCastException.
			values.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
	}

	public Object get(String name) {
		return values.get(name);
	}

	public void put(String name, Object value) {
		values.put(name, value);
	}
}
