package app.utils.docsview;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The stored width and visibility of one table column, and its flags per view level.
 */
final class ColumnState {

    int width;
    boolean isHidden;
    /**
     * Level flags are not written by DocsTableViewStateConverter; they last only for the session.
     */
    final ConcurrentHashMap<ViewLevelPath, LevelState> levelStates = new ConcurrentHashMap<>();

    ColumnState(int width) {
        this.width = width;
    }
}
