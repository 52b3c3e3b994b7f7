package t3.eldanex.mongodb.filter;

/**
 * What a group of the query builder (query, projection or sort) tells its owner, and asks of it.
 */
interface Callbacks {

    /**
     * The user asked to run the query (Enter, the run button).
     */
    void onRunRequested();

    /**
     * The user asked to clear the group; only the query group clears anything.
     */
    default void onClearRequested() {
    }

    /**
     * The content of the group changed.
     */
    void onChanged();

    /**
     * The group changed its size or layout.
     */
    void onResized();

    /**
     * Set to true when a rule of this group starts being dragged, and back to false when the drag
     * ends.
     */
    void setDragging(boolean dragging);

    /**
     * Whether the element being dragged comes from this group.
     */
    boolean isDragging();

    /**
     * The field names offered in the field combos and in their completion proposals.
     */
    String[] getFieldNames();
}
