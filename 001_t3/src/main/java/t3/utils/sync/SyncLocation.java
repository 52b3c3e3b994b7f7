package t3.utils.sync;

/**
 * The side of a comparison a document lies on; synchronizing from one side writes to the other.
 */
public enum SyncLocation {
    SOURCE,
    TARGET;

    public SyncLocation getOppositeLocation() {
        // Each side is the other's opposite, so calling this twice gives the starting side.
        return this == SOURCE ? TARGET : SOURCE;
    }
}
