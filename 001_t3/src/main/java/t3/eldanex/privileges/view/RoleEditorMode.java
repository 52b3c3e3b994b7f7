package t3.eldanex.privileges.view;

/**
 * How the role editor opens a role: to add a new one, to edit a user-defined one, or read-only
 * (built-in roles).
 */
public enum RoleEditorMode {
    /**
     * Declaration order fixes ordinal() and values(), so add new modes at the end.
     */
    ADD_NEW_2_6, EDIT_2_6, VIEW_2_6
}
