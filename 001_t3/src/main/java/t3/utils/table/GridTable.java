package t3.utils.table;

import java.util.List;

/**
 * An editable grid: rows shown in columns, with header and lines.
 */
public interface GridTable {

    void setLinesVisible(boolean visible);

    void setHeaderVisible(boolean visible);

    void addTableListener(TableListener listener);

    /**
     * In ScalableControl this disposes the previous SWT columns and keeps the rows list as the
     * input.
     */
    void setContent(List rows, List<? extends GridColumn> columns);

    /** Shows the edited row anew and tells the listeners. */
    void notifyEdited(Object row);

    void dispose();

    boolean isDisposed();
}
