/*
 * Pairs a progress message with the work it describes, for MetadataFetchTask's single sequential
 * loop.
 */
package t3.eldanex.sqlmigration;

class LoadTask {
    final String description;
    final Runnable action;

    public LoadTask(String description, Runnable action) {
        this.description = description;
        this.action = action;
    }
}
