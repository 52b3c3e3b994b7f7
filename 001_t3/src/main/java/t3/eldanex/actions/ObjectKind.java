package t3.eldanex.actions;

/**
 * What an info bar's collection entry stands for; it picks the entry's icon and whether the
 * collection can be changed in the bar.
 */
public enum ObjectKind {
    COLLECTION,
    /**
     * Kept apart from COLLECTION so the bar can tell which entries allow changes.
     */
    COLLECTION_MODIFIABLE,
    VIEW,
    BUCKET
}
