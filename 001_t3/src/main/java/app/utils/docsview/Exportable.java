package app.utils.docsview;

import t3.utils.export.ExportRequest;

/**
 * A view that can start an export of its contents.
 */
public interface Exportable {

    /**
     * Initiates an export operation
     */
    void export();

    /**
     * Passes the context of this view to an export request.
     * Does nothing by default.
     */
    default void exportTo(ExportRequest request) {  }
}
