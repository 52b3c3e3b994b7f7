package t3.utils.export.sqlopts;

/**
 * A field offered for selection: its name, whether the user added it and whether it is ticked.
 */
interface FieldValue {

    String getValue();

    /**
     * True for fields the user added.
     */
    boolean isCustomField();

    boolean isChecked();

    /** Only fields the user added can be removed again. */
    default boolean isRemovable() {
        return isCustomField();
    }
}
