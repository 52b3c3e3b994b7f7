package utils.docsview.tableview;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import org.eclipse.swt.graphics.Image;

import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.DocsViewHost;
import app.utils.docsview.TypeImageLabelProvider;
import app.utils.document.DocumentField;
import t3.utils.DocumentRenderer;

/**
 * The text of a column's cells: the row's field at the column's path, formatted by the view's
 * renderer; empty where the row's document lacks the field or the column is hidden (GTK draws the
 * last column across the rest of the grid however narrow it is set).
 */
class DocsCellLabelProvider extends ColumnLabelProvider {

    private final DocsField field;
    private final DocumentRenderer renderer;
    private final DocsViewHost host;
    private final DocsTableViewState state;

    DocsCellLabelProvider(DocsField field, DocumentRenderer renderer, DocsViewHost host, DocsTableViewState state) {
        this.field = field;
        this.renderer = renderer;
        this.host = host;
        this.state = state;
    }

    /** The type icon of the cell's value, when the host shows type icons. */
    @Override
    public Image getImage(Object element) {
        // Elements that are not rows, hidden columns and rows without the field get no icon.
        if (!(element instanceof DocsRow) || !host.isShowIcons() || state.isHidden(field)) {
            return null;
        }
        DocumentField cell = field.getFieldIn((DocsRow) element).orElse(null);
        return cell == null ? null : TypeImageLabelProvider.imageFor(cell.getFieldType());
    }

    @Override
    public String getText(Object element) {
        // Anything that is not a DocsRow also reads as empty.
        if (!(element instanceof DocsRow) || state.isHidden(field)) {
            return "";
        }
        DocumentField cell = field.getFieldIn((DocsRow) element).orElse(null);
        // Only a missing field gives empty text; a field that holds null still goes to the
        // renderer.
        return cell == null ? "" : renderer.formatForCell(cell);
    }
}
