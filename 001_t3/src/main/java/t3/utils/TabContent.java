package t3.utils;

/**
 * A tab showing the contents of a database.
 */
public interface TabContent {

    /**
     * Name of the database whose contents the tab shows.
     */
    String getDatabaseName();
}
