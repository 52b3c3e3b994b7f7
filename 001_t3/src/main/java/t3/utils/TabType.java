package t3.utils;

/**
 * What a tab of the main window shows, by the kind of database object.
 */
public enum TabType {
    COLLECTION("Collection"),
    VIEW("View"),
    INDEX("Index"),
    GRID_FS("GridFS Bucket");

    /**
     * Starts the tab tooltip, e.g. "GridFS Bucket: shop.fs".
     */
    private final String label;

    TabType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
