package t3.eldanex.masking.dialog;

/**
 * The masking methods that carry no settings and share DestructivePanel.
 */
enum MaskOption {
    /**
     * The declaration order is the order values() returns and ordinal() reports.
     */
    NOT_MASKED,
    NULL_OUT,
    REMOVE_FIELD,
    NEGATE_BOOLEAN,
    MASK_ENTIRE_STRING,
    EMPTY_ARRAY,
    SCRAMBLE_CHARACTERS,
    GENERATE_NEW_OBJECT_ID
}
