/*
 * Carries one boolean per menu action of the connections tree; the tree fills a set in for a node,
 * and menu listeners read it to enable items.
 */
package t3.eldanex.actions;

/**
 * Which actions of the connections tree's menus the current selection allows; all start false.
 */
public class DocumentFlags {

    /**
     * The Database menu reads add on the database flags for new collections and buckets, and with
     * addView for views; on the connection flags it enables Add Database.
     */
    public boolean add;
    public boolean addIndex;
    public boolean addView;
    public boolean analyzeSchema;
    public boolean clear;
    public boolean collectionStatistics;
    public boolean compare;
    public boolean copy;
    public boolean copyName;
    public boolean currentOperations;
    public boolean databaseStatistics;
    public boolean drop;
    public boolean duplicate;
    public boolean edit;
    public boolean editValidator;
    public boolean exportData;
    public boolean importData;
    public boolean manageRoles;
    public boolean manageUsers;
    public boolean mask;
    public boolean multiple;
    public boolean openAggregation;
    public boolean openGridFs;
    public boolean openIntelliShell;
    public boolean openMapReduce;
    public boolean openSql;
    public boolean openTab;
    public boolean paste;
    public boolean refreshCollection;
    public boolean refreshConnection;
    public boolean refreshItem;
    public boolean rename;
    public boolean reschema;
    /**
     * Unlike the other flags, restricted forbids rather than allows: the Database menu turns off
     * every item that changes data when it is true.
     */
    public boolean restricted;
    public boolean serverInfo;
    public boolean storedFunctions;
}
