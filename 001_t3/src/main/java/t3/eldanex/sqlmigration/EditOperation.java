/*
 * Lists the edit actions on dataset tree fields: adding, editing, renaming, removing and
 * reordering fields, and setting or clearing array contents.
 */
package t3.eldanex.sqlmigration;

public enum EditOperation {
    ADD_ONE_TO_ONE,
    ADD_FINAL_FIELD,
    ADD_ARRAY_FIELD,
    ADD_OBJECT_FIELD,
    EDIT,
    RENAME,
    SET_OBJECT_AS_CONTENT_OF_ARRAY,
    SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY,
    SET_ARRAY_AS_CONTENT_OF_ARRAY,
    CLEAR_ARRAY,
    REMOVE_ONE_FIELD,
    REMOVE_MULTIPLE_FIELDS,
    MOVE_FIELD_UP,
    MOVE_FIELD_DOWN,
}
