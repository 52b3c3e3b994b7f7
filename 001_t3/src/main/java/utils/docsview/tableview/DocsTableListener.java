package utils.docsview.tableview;

import java.util.List;

import t3.utils.widgets.ScrollPosition;

/**
 * What the table view offers its model: the selected rows, the selection with its scroll
 * position, pasting rows into the selection, and the model shown.
 */
public interface DocsTableListener {

    /**
     * Only the selected rows; DocsViewModel.getRows gives every row of the model.
     */
    List<DocsRow> getRows();

    ScrollPosition getSelection();

    void setSelection(ScrollPosition selection);

    void applyPaste(List pastedRows);

    DocsViewModel getModel();
}
