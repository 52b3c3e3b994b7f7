package t3.utils.state;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.utils.WeakIdentityMap;

/**
 * Keeps the saved session: the state of every registered {@link ArchiveImportPage}, by id, in
 * the state file. {@link StateWorker} captures the states after changes and writes them.
 */
public final class StateManager {

	/** Key of a reference to a session entry, in a parent's saved values. */
	public static final String ID_KEY = "id";

	/**
	 * Memory-only until initializeAt replaces it. Anything registered before then stays with the
	 * old instance.
	 */
	private static StateManager instance = new StateManager(null);

	/** The state file; null when the session is not saved. */
	private final Path location;

	/** The saved session, by id. */
	private Map<String, State> entries = new LinkedHashMap<>();

	/** The registered objects and their ids; an object no longer used elsewhere drops out. */
	@SuppressWarnings("rawtypes")
	private final Map live = new WeakIdentityMap();

	/**
	 * volatile because hasChanges and markChanged read and write it without the lock.
	 */
	private volatile boolean changed;

	private StateManager(Path location) {
		this.location = location;
	}

	/** Sets the state file; null keeps the session in memory only. */
	public static void initializeAt(Path location) {
		// Replaces the whole manager, its entries and registrations included.
		instance = new StateManager(location);
	}

	public static StateManager getInstance() {
		return instance;
	}

	/** Whether the session is written to a file. */
	public boolean isPersistent() {
		return location != null;
	}

	/** Whether there is no saved session to restore. */
	public synchronized boolean isEmpty() {
		return entries.isEmpty();
	}

	/** Drops the saved session, also from the file. */
	public synchronized void clearAll() {
		entries.clear();
		if (location != null) {
			try {
				Files.deleteIfExists(location);
			} catch (IOException e) {
				Logger.error(e, "Cannot delete the state file {}", location);
			}
		}
	}

	/** Reads the saved session from the state file. */
	@SuppressWarnings("unchecked")
	public synchronized void start() {
		// No file yet is a normal first start, and nothing is restored.
		if (location == null || !Files.isRegularFile(location)) {
			return;
		}
		try {
			Object saved = StateFactory.fromXml(new String(Files.readAllBytes(location), StandardCharsets.UTF_8));
			if (saved instanceof Map) {
				((Map<String, Object>) saved).forEach((id, state) -> {
					// Values in the file that are not states are skipped.
					if (state instanceof State) {
						entries.put(id, (State) state);
					}
				});
			}
		} catch (Exception e) {
			// An unreadable session is dropped; the application starts with a new one.
			Logger.error(e, "Cannot read the saved state from {}", location);
			// Drops entries read before the failure, so a half-read session is never restored.
			entries.clear();
		}
	}

	/** Writes the last captured session. */
	public void stop() {
		write();
	}

	/**
	 * The session entry saved under the given id, else the first one of that type; null when there
	 * is none.
	 */
	public synchronized State get(String key) {
		if (key == null) {
			return null;
		}
		// The exact id wins; otherwise the first entry in file order whose type equals the key.
		State state = entries.get(key);
		if (state != null) {
			return state;
		}
		for (State entry : entries.values()) {
			if (key.equals(entry.getType())) {
				return entry;
			}
		}
		return null;
	}

	/** The session entries of the given type. */
	public synchronized List<State> findByType(String type) {
		List<State> found = new ArrayList<>();
		for (State entry : entries.values()) {
			// type must not be null.
			if (type.equals(entry.getType())) {
				found.add(entry);
			}
		}
		return found;
	}

	/** Saves the state of the given object with the session from now on. */
	public void register(ArchiveImportPage page) {
		register(page, null);
	}

	/**
	 * Saves the state of the object with the session under the given id (a new one when null).
	 */
	@SuppressWarnings("unchecked")
	synchronized void register(ArchiveImportPage page, String id) {
		if (!live.containsKey(page)) {
			// An object registered already keeps its first id, and a given id is ignored for it.
			live.put(page, id != null ? id : UUID.randomUUID().toString());
			changed = true;
		}
	}

	public synchronized void unregister(ArchiveImportPage page) {
		if (live.remove(page) != null) {
			changed = true;
		}
	}

	/** The id of a registered object, or null. */
	synchronized String idOf(ArchiveImportPage page) {
		return (String) live.get(page);
	}

	/** The id of the given session entry, or null when it is none. */
	synchronized String idOfEntry(State state) {
		for (Map.Entry<String, State> entry : entries.entrySet()) {
			// Compared by identity: only the entry object itself matches, not an equal copy.
			if (entry.getValue() == state) {
				return entry.getKey();
			}
		}
		return null;
	}

	public void markChanged() {
		changed = true;
	}

	boolean hasChanges() {
		return changed;
	}

	/**
	 * Takes the state of every registered object as the session. Runs on the UI thread; an object
	 * whose widget is gone keeps the state taken before. Nothing is taken while a session is being
	 * restored.
	 *
	 * @return whether the session was taken
	 */
	public synchronized boolean capture() {
		// Nothing is taken while objects are half restored. changed stays set, so a later capture
		// still happens.
		if (StateFactory.isRestoring()) {
			return false;
		}
		changed = false;
		Map<String, State> captured = new LinkedHashMap<>();
		// Iterates over a copy, since the same thread may register or unregister objects while
		// states are taken.
		for (Object key : new ArrayList<Object>(live.keySet())) {
			ArchiveImportPage page = (ArchiveImportPage) key;
			String id = (String) live.get(page);
			// Skips keys that are gone or have no id since the copy was made.
			if (page == null || id == null) {
				continue;
			}
			if (page instanceof Widget && ((Widget) page).isDisposed()) {
				// still registered, so disposed while the window was locked (closing): the state
				// taken before stays in the session
				State previous = entries.get(id);
				if (previous != null) {
					captured.put(id, previous);
				}
				continue;
			}
			try {
				State state = page.getState();
				// A null state or an exception leaves the object out of this session.
				if (state != null) {
					captured.put(id, state);
				}
			} catch (Exception e) {
				Logger.error(e, "Cannot save the state of {}", page.getClass().getName());
			}
		}
		// Entries of objects no longer registered drop out of the session here.
		entries = captured;
		return true;
	}

	/** Writes the session to the state file. */
	public void write() {
		if (location == null) {
			return;
		}
		String xml;
		synchronized (this) {
			// Serialized from a copy under the lock; the file itself is written outside it.
			xml = StateFactory.toXml(new LinkedHashMap<>(entries));
		}
		try {
			Files.createDirectories(location.toAbsolutePath().getParent());
			// Written to a sibling temp file first, so the old file is replaced only by a complete
			// one.
			Path temp = location.resolveSibling(location.getFileName() + ".tmp");
			Files.write(temp, xml.getBytes(StandardCharsets.UTF_8));
			Files.move(temp, location, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Logger.error(e, "Cannot write the state file {}", location);
		}
	}
}
