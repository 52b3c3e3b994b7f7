package t3.utils.state;

import java.util.LinkedHashMap;
import java.util.Map;

import t3.utils.Feature;

/**
 * The saved form of an {@link ArchiveImportPage}: a map of plain values under a type name and a
 * version. {@link #createAction} builds the object back from it.
 */
public abstract class State extends LinkedHashMap<String, Object> {

	/** Key under which the layout version of the saved values is kept. */
	public static final String VERSION_KEY = "version";

	public State() {
		// A new state gets the current version. A state built from a map keeps the saved one, or
		// none.
		put(VERSION_KEY, defaultVersion());
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public State(Map map) {
		// No version is put here; a saved map without one reports defaultVersion through
		// getVersion.
		super(map);
	}

	/** Version used when the saved state carries none. */
	public abstract int defaultVersion();

	/** Type key under which this state is saved and later matched on restore. */
	public abstract String getType();

	/** Builds the object this state describes. */
	public abstract ArchiveImportPage createAction(StateParams params);

	/** The licensed feature the restored object needs, or null when it needs none. */
	public Feature getView() {
		return null;
	}

	public int getVersion() {
		Object version = get(VERSION_KEY);
		// Any Number type is accepted; a missing or non-numeric value gives defaultVersion.
		return version instanceof Number ? ((Number) version).intValue() : defaultVersion();
	}

	/**
	 * Saves the state of the given object in this state, under the object's subordinate state
	 * key.
	 */
	public void apply(ArchiveImportPage child) {
		if (child != null) {
			// Two children of one class share this key, so the later one overwrites the earlier.
			put(ArchiveImportPage.subordinateKey(child.getClass()), child.getState());
		}
	}

	/** A copy of this state of the same type. */
	public State cloneState() {
		// Copied by an XML round trip, which keeps the state's class.
		return StateFactory.copy(this);
	}

	/** The saved values as a plain map. */
	public Map<String, Object> toMap() {
		return new LinkedHashMap<>(this);
	}
}
