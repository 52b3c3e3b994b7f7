/*
 * Editor activation policy for the document tree view's column viewer that rejects every
 * activation event, so no cell editor opens through the viewer's activation events.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;

class ViewEditorActivationStrategy extends ColumnViewerEditorActivationStrategy
{
    final DocumentTreeView view;

    ViewEditorActivationStrategy(DocumentTreeView view, ColumnViewer viewer) { super(viewer); this.view = view; }

    @Override
    protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event)
    {
        return false;
    }
}
