package t3.eldanex.masking.dialog;

/**
 * Whether CollectionDialog picks the collection a masking unit reads from or the one it writes to.
 */
public enum CollectionRole {
    /**
     * SOURCE combos are read-only; TARGET combos also accept typed names.
     */
    SOURCE,
    TARGET
}
