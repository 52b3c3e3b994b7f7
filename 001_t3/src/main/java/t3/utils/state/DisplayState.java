package t3.utils.state;

import java.util.LinkedHashMap;
import java.util.Map;

import t3.utils.NestedMap;

/**
 * The saved state of a window's layout, with the window's display settings (bounds, maximized...).
 */
public abstract class DisplayState extends State {

	private static final String DISPLAY_SETTINGS = "displaySettings";

	public DisplayState() {
	}

	@SuppressWarnings("rawtypes")
	public DisplayState(Map map) {
		super(map);
	}

	/** The display settings, kept in this state: changes to them change the state. */
	@SuppressWarnings("rawtypes")
	public NestedMap getDisplaySettings() {
		Object settings = get(DISPLAY_SETTINGS);
		// A missing or non-map value is replaced by an empty map stored in this state. The
		// NestedMap then writes through to it.
		if (!(settings instanceof Map)) {
			settings = new LinkedHashMap<>();
			put(DISPLAY_SETTINGS, settings);
		}
		return new NestedMap((Map) settings);
	}
}
