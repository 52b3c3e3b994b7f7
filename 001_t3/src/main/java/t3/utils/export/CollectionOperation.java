package t3.utils.export;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The kind of collection copy the copy dialog is shown for, with the copy modes it offers and the
 * one it starts on.
 */
public enum CollectionOperation {
    /** the target collection exists in another database */
    DEFAULT(CollectionCopyMode.APPEND, CollectionCopyMode.APPEND, CollectionCopyMode.REPLACE_TARGET, CollectionCopyMode.CREATE_NEW_TARGET),
    /** the collection is pasted into its own database */
    COPY_INTO_SELF(CollectionCopyMode.CREATE_NEW_TARGET, CollectionCopyMode.APPEND, CollectionCopyMode.CREATE_NEW_TARGET),
    /** the target can only be added to or replaced */
    REPLACE_ONLY(CollectionCopyMode.APPEND, CollectionCopyMode.APPEND, CollectionCopyMode.REPLACE_TARGET),
    /** a copy under a new name in the same database */
    DUPLICATE(CollectionCopyMode.CREATE_NEW_TARGET, CollectionCopyMode.CREATE_NEW_TARGET);

    public final CollectionCopyMode defaultCopyMode;
    public final List<CollectionCopyMode> offeredCopyModes;

    /**
     * The first argument is the default mode; the rest are the offered modes, in display order. In
     * every constant the default is also one of the offered modes.
     */
    CollectionOperation(CollectionCopyMode defaultCopyMode, CollectionCopyMode... offeredCopyModes) {
        this.defaultCopyMode = defaultCopyMode;
        // Callers get a list they cannot change.
        this.offeredCopyModes = Collections.unmodifiableList(Arrays.asList(offeredCopyModes));
    }
}
