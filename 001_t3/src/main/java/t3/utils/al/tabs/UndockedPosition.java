package t3.utils.al.tabs;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.DisplayState;
import t3.utils.state.StateParams;

/**
 * Saved layout and window bounds of a detached window's tab folders ({@link UndockedTabFolderComposite}).
 */
public class UndockedPosition extends DisplayState {

    public UndockedPosition() {
    }

    /** The position of the given manager; its values are added by the manager. */
    public UndockedPosition(UndockedTabFolderComposite manager) {
    }

    /**
     * Restores a position from its stored map.
     */
    @SuppressWarnings("rawtypes")
    public UndockedPosition(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        // The type name this state reports. It names the folder composite, not this class.
        return "UndockedDTabFolderComposite";
    }

    @Override
    public ArchiveImportPage createAction(StateParams params) {
        // Restoring this position builds a new detached-window manager from it.
        return new UndockedTabFolderComposite(this, params);
    }
}
