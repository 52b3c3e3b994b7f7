package t3.utils.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StateRestoreTest {

    static final class NoteState extends State {
        NoteState() {
            super();
        }

        @SuppressWarnings("rawtypes")
        NoteState(Map values) {
            super(values);
        }

        @Override
        public int defaultVersion() {
            return 1;
        }

        @Override
        public String getType() {
            return "note";
        }

        @Override
        public ArchiveImportPage createAction(StateParams params) {
            return new Note(this, params);
        }
    }

    static final class Note implements ArchiveImportPage {
        final String text;
        final Object owner;

        Note(String text) {
            this.text = text;
            this.owner = null;
        }

        Note(NoteState state, StateParams params) {
            this.text = (String) state.get("text");
            this.owner = params.get("owner");
        }

        @Override
        public State getState() {
            NoteState state = new NoteState();
            state.put2("text", text);
            return state;
        }
    }

    @Test
    void savedObjectIsBuiltAgainFromItsState() {
        Map<String, Object> saved = new Note("hello").toStateMap(null);

        Note restored = ArchiveImportPage.restore(Note.class, saved, new StateParams("owner", "tab"));

        assertNotNull(restored);
        assertEquals("hello", restored.text);
        assertEquals("tab", restored.owner);
    }

    @Test
    void valuesReadFromTheSessionFileAreRestoredThroughTheTypesState() {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("text", "from file");

        Note restored = ArchiveImportPage.restore(Note.class, values, new StateParams());

        assertNotNull(restored);
        assertEquals("from file", restored.text);
    }
}
