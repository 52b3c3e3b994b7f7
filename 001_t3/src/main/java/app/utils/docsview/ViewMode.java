package app.utils.docsview;

/**
 * Enum representing the different view modes for document display.
 */
public enum ViewMode {
    /**
     * Each mode carries a display label, returned by getLabel.
     */
    TREE("Tree View"),
    TABLE("Table View"),
    JSON("JSON View");
    
    private final String label;
    
    ViewMode(String label) {
        this.label = label;
    }
    
    public String getLabel() {
        return label;
    }
}
