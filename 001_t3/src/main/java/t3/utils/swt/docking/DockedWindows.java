package t3.utils.swt.docking;

import java.util.function.Consumer;

import t3.utils.al.tabs.DocumentManager;
import t3.utils.al.tabs.UndockedTabFolderComposite;
import t3.utils.swtutil.widgets.EditorContext;

/**
 * The windows holding tabs undocked from the main window.
 */
public final class DockedWindows {

    private DockedWindows() {
    }

    /**
     * Brings back the undocked windows saved with the session of the main window's manager; the
     * callback sets up the menu of each.
     */
    public static void register(DocumentManager manager, Consumer<EditorContext> createMenuCallback) {
        // Which windows come back is decided entirely by UndockedTabFolderComposite.restoreAll;
        // the callback passes through unchanged.
        UndockedTabFolderComposite.restoreAll(manager, createMenuCallback);
    }
}
