package t3.utils.state;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.NestedMap;

/** Saving the session (tabs and their parts) to the state file and restoring it on the next start. */
class SessionStateTest {

	/**
	 * JUnit gives each test its own empty folder, so the state file never holds what an earlier
	 * test saved.
	 */
	@TempDir
	Path dir;

	/** A saved part of the layout: a note with its text and, maybe, a child note. */
	static class NoteState extends State {
		/**
		 * Left empty because getState fills this state itself, key by key.
		 */
		NoteState() {
		}

		/**
		 * Used when a state is rebuilt from saved values, as StateFactory.create does in
		 * restoreRulesAndErrorPaths.
		 */
		NoteState(Map<?, ?> map) {
			super(map);
		}

		@Override
		public int defaultVersion() {
			return 1;
		}

		@Override
		public String getType() {
			return "Note";
		}

		@Override
		public ArchiveImportPage createAction(StateParams params) {
			// The note gets this state's text and the params' "owner". The owner is never saved,
			// so it comes only from the params given at restore.
			return new Note(this, params);
		}
	}

	/**
	 * The restorable object under test. Its state holds "text" and, when there is a child, the
	 * child's state under subordinateKey(Note.class).
	 */
	static class Note implements ArchiveImportPage {
		final String text;
		Object owner;
		Note child;

		Note(String text) {
			this.text = text;
		}

		Note(NoteState state, StateParams params) {
			this.text = (String) state.get("text");
			this.owner = params.get("owner");
			this.child = ArchiveImportPage.restore(Note.class, params);
		}

		@Override
		public State getState() {
			NoteState state = new NoteState();
			state.put("text", text);
			if (child != null) {
				// Saved under the key made from Note.class, the same class the restoring
				// constructor passes to restore.
				state.put(ArchiveImportPage.subordinateKey(Note.class), child.toStateMap(state));
			}
			return state;
		}
	}

	@AfterEach
	void reset() {
		// Done after each test so the next test does not start with this test's state file.
		StateManager.initializeAt(null);
	}

	/** Saves the registered objects as the application does on a change and at exit; starts a new session. */
	private StateManager saveAndRestart(Path file) {
		// capture comes before stop so that the registered notes' current states are in the
		// session when it stops.
		StateManager.getInstance().capture();
		StateManager.getInstance().stop();
		StateManager.initializeAt(file);
		StateManager.getInstance().start();
		return StateManager.getInstance();
	}

	@Test
	void sessionIsSavedAndRestored() {
		Path file = dir.resolve("state");
		StateManager.initializeAt(file);
		Note tab = new Note("tab");
		tab.child = new Note("editor");
		tab.child.initialize();
		tab.initialize();
		String id = StateManager.getInstance().idOf(tab);

		StateManager restarted = saveAndRestart(file);
		assertFalse(restarted.isEmpty());
		Object owner = new Object();
		// restored through the base type, as the tab manager does
		Note again = (Note) ArchiveImportPage.restore(ArchiveImportPage.class, restarted.get(id),
				new StateParams("owner", owner));

		assertEquals("tab", again.text);
		assertSame(owner, again.owner);
		assertEquals("editor", again.child.text);
		// The restored note takes the id it was saved under, so the session links it to the same
		// entry.
		assertEquals(id, restarted.idOf(again));
	}

	@Test
	void restoreRulesAndErrorPaths() throws Exception {
		Path file = dir.resolve("state");
		StateManager.initializeAt(file);
		new Note("kept").initialize();
		StateManager.getInstance().capture();
		StateManager.getInstance().write();

		// a state of another type describes no note
		DefaultState other = new DefaultState() {
			@Override
			public String getType() {
				return "Other";
			}
		};
		other.put("text", "x");
		// The type "Other" is not "Note", so no note is made even though the state has a "text".
		assertNull(ArchiveImportPage.restore(Note.class, other, null));

		// plain saved values are restored through the type's own state class
		Note fromValues = ArchiveImportPage.restore(Note.class, StateFactory.create(new NestedMap(Map.of("text", "v"))), null);
		assertEquals("v", fromValues.text);
		// An empty map gives no state at all, not an empty one.
		assertNull(StateFactory.create(new NestedMap()));

		// a reference to an entry the session does not hold restores nothing
		assertNull(ArchiveImportPage.restore(Note.class, Map.of(StateManager.ID_KEY, "gone"), null));

		// clearing drops the saved session and its file
		StateManager.getInstance().clearAll();
		assertTrue(StateManager.getInstance().isEmpty());
		assertFalse(Files.exists(file));

		// an unreadable state file gives an empty session
		Files.writeString(file, "<broken");
		StateManager.initializeAt(file);
		StateManager.getInstance().start();
		assertTrue(StateManager.getInstance().isEmpty());
	}
}
