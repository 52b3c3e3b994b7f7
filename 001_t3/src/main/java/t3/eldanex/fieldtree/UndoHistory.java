package t3.eldanex.fieldtree;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Helper class for undo/redo functionality.
 */
public class UndoHistory {

    /**
     * The maximum number of entries kept.
     */
    private final int capacity;

    /**
     * The internal history list.
     */
    private final List history;

    /**
     * cursor is the index of the next redo entry. Entries before it can be undone, and it always
     * lies between 0 and history.size().
     */
    private int cursor;

    /**
     * The listeners callback.
     */
    private final List listeners;

    /**
     * Default constructor with an unlimited history size.
     */
    public UndoHistory() {
        // Integer.MAX_VALUE means trimming never happens in practice.
        this(Integer.MAX_VALUE);
    }

    /**
     * Creates an undo/redo history of the requested size.
     *
     * @param capacity the maximum size of this history.
     */
    public UndoHistory(int capacity) {
        this.history = new ArrayList();
        this.cursor = 0;
        this.listeners = new ArrayList();
        this.capacity = capacity;
    }

    /**
     * Adds an entry to this history.
     * This nullifies any redo available operation.
     *
     * @param entry the new element to add.
     */
    public synchronized void push(Object entry) {
        Objects.requireNonNull(entry);
        // This drops every redo entry from the cursor onward before appending, then advances the
        // cursor past the new entry.
        this.history.subList(this.cursor++, this.history.size()).clear();
        this.history.add(entry);

        // The oldest entries are evicted while over capacity. Each eviction moves the cursor back
        // one, so it keeps pointing at the same entry.
        while(this.history.size() > this.capacity) {
            this.history.remove(0);
            --this.cursor;
        }

        this.notifyListeners();
    }

    /**
     * Retrieves the undo element and changes position
     * of the current element.
     *
     * @return the previously added element.
     */
    public synchronized Optional undo() {
        if (!this.canUndo()) {
            return Optional.empty();
        } else {
            // This steps back and returns the entry just undone. redo returns that same entry
            // again.
            Optional op = Optional.of(this.history.get(--this.cursor));
            this.notifyListeners();
            return op;
        }
    }

    public synchronized Optional redo() {
        if (!this.canRedo()) {
            return Optional.empty();
        } else {
            Optional op = Optional.of(this.history.get(this.cursor++));
            this.notifyListeners();
            return op;
        }
    }

    /**
     * These checks are not synchronized, unlike push, undo and redo.
     */
    public boolean canRedo() {
        return this.cursor <= this.history.size() - 1;
    }

    public boolean canUndo() {
        return this.cursor > 0;
    }

    public void addListener(Consumer callback) {
        Objects.requireNonNull(callback, "Callback cannot be null");
        this.listeners.add(callback);
    }

    private void notifyListeners() {
        // Listeners get this history and run while its lock is held, in the order they were added.
        for (Consumer c : (List<Consumer>) this.listeners) {
            c.accept(this);
        }
    }
}
