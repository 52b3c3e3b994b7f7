package t3.utils;

/**
 * A MongoDB command line tool found for a connection, such as mongodump or the mongo shell.
 * Callers cast it to the tool type they asked for.
 */
public interface ToolHandle {
}
