/*
 * Holds the string identifiers for user-interface components as public constants in a final class
 * with only static members: the connections tree and its buttons, background-operation controls,
 * the collection view's query inputs and result views, IntelliShell parts, URI connection buttons
 * and a CSV import field. Code refers to the constants rather than repeating the strings, so
 * changing a value changes the identifier for every user of that constant, while renaming a
 * constant leaves its string as it was.
 */
package t3.utils.ids;

public final class ComponentIds
{

    /**
     * The only value wrapped in @@ markers, so it cannot equal any of the identifier values in
     * this class.
     */
    public static final String COMPONENT_ID_KEY = "@@_3T_COMPONENT_ID_@@";
    public static final String OPEN_CONNECTIONS_TREE = "OPEN_CONNECTIONS_TREE";
    public static final String NEW_CONNECTION_BUTTON = "NEW_CONNECTION_BUTTON";
    public static final String NEW_CONNECTION_GROUP_BUTTON = "NEW_CONNECTION_GROUP_BUTTON";
    public static final String OPEN_AGGREGATION_TOOLBAR_BUTTON = "OPEN_AGGREGATION_TOOLBAR_BUTTON";
    public static final String BACKGROUND_OPERATIONS_COLLAPSE_BUTTON = "BACKGROUND_OPERATIONS_HIDE_BUTTON";
    public static final String BACKGROUND_OPERATIONS_SHOW_BUTTON = "BACKGROUND_OPERATIONS_SHOW_BUTTON";
    /**
     * Collection view identifiers: five input boxes (query, projection, sort, skip, limit), then
     * the run button, the results view switch and one control per results presentation.
     */
    public static final String COLLECTION_VIEW_QUERY_BOX = "COLLECTION_VIEW_QUERY_BOX";
    public static final String COLLECTION_VIEW_PROJECTION_BOX = "COLLECTION_VIEW_PROJECTION_BOX";
    public static final String COLLECTION_VIEW_SORT_BOX = "COLLECTION_VIEW_SORT_BOX";
    public static final String COLLECTION_VIEW_SKIP_BOX = "COLLECTION_VIEW_SKIP_BOX";
    public static final String COLLECTION_VIEW_LIMIT_BOX = "COLLECTION_VIEW_LIMIT_BOX";
    public static final String COLLECTION_VIEW_RUN_BUTTON = "COLLECTION_VIEW_RUN_BUTTON";
    public static final String COLLECTION_VIEW_RESULTS_VIEW_TYPE_BUTTON = "COLLECTION_VIEW_RESULTS_VIEW_TYPE_BUTTON";
    public static final String COLLECTION_VIEW_RESULTS_TREE_VIEW_TREE = "COLLECTION_VIEW_RESULTS_TREE_VIEW_TREE";
    public static final String COLLECTION_VIEW_RESULTS_TABLE_VIEW_TABLE = "COLLECTION_VIEW_RESULTS_TABLE_VIEW_TABLE";
    public static final String COLLECTION_VIEW_RESULTS_JSON_VIEW_EDITOR = "COLLECTION_VIEW_RESULTS_JSON_VIEW_EDITOR";

    public static final String INTELLISHELL_VIEW_OPEN_BUTTON = "INTELLISHELL_VIEW_OPEN_BUTTOIN";

    public static final String RUN_INTELLISHELL_SCRIPT_BUTTON = "RUN_INTELLISHELL_SCRIPT_BUTTON";
    public static final String INTELLISHELL_COMPOSITE = "INTELLISHELL_COMPOSITE";
    public static final String INTELLISHELL_COMPOSITE_TAB_ITEM = "INTELLISHELL_COMPOSITE_TAB_ITEM";
    public static final String INTELLISHELL_INPUT_CANVAS = "INTELLISHELL_INPUT_CANVAS";
    public static final String INTELLISHELL_OUTPUT_EDITOR = "INTELLISHELL_OUTPUT_EDITOR";
    public static final String INTELLISHELL_RAW_OUTPUT_TEXT = "INTELLISHELL_RAW_OUTPUT_TEXT";
    public static final String NEW_CONNECTION_FROM_URI_BUTTON = "NEW_CONNECTION_FROM_URI_BUTTON";
    public static final String NEW_CONNECTION_TO_URI_BUTTON = "NEW_CONNECTION_TO_URI_BUTTON";

    public static final String IMPORT_CSV_TARGET_DB_TEXT = "IMPORT_CSV_TARGET_DB_TEXT";
}
