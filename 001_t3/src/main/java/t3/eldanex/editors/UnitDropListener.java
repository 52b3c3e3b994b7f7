/*
 * Handles drops on the export unit table in two cases. If the drag began in this table,
 * view.selectedUnits is set and the dragged units are reordered relative to the target row.
 * Otherwise the payload comes from the drag data store, and its collection or view nodes become
 * new export units inserted at the drop position. drop records the target, location and payload
 * before the superclass calls performDrop, which reads them.
 */
package t3.eldanex.editors;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;

import app.utils.connman.MongoConnection;
import t3.utils.DragDataStore;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.tree.CollectionItemNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ViewNode;

class UnitDropListener extends ViewerDropAdapter {
    UnitDropListener(ExportMainTab view, Viewer viewer) {
        super(viewer);
        this.view = view;
    }

    final ExportMainTab view;

    /**
     * Set in drop and read by performDrop during the same drop.
     */
    private Object dropPayload;
    private int dropLocation = -1;
    private ExportUnit dropTarget;

    @Override
    public void drop(DropTargetEvent event) {
        dropTarget = (ExportUnit) this.determineTarget(event);
        dropLocation = this.determineLocation(event);
        // A text token carried by the event is used as the store key; otherwise the default "_"
        // key is used.
        String dataToken = "_";
        if (TextTransfer.getInstance().isSupportedType(event.currentDataType)
                && event.data instanceof String token) {
            dataToken = token;
        }
        // The payload is fetched before super.drop so that performDrop can read it.
        dropPayload = DragDataStore.take(dataToken);
        super.drop(event);
    }

    @Override
    public boolean performDrop(Object data) {
	    // A non-null view.selectedUnits means the drag started inside this table, so this drop
	    // reorders units rather than importing them.
	    if(view.selectedUnits != null) {
		    if(dropTarget == null) {
			    return false;
		    }
		    if(dropLocation == ViewerDropAdapter.LOCATION_NONE) {
			    return false;
		    }
		    else if(dropLocation == ViewerDropAdapter.LOCATION_BEFORE) {
			    // Dropping before the target uses moveExportUnits; dropping after or on it uses
			    // shiftExportUnits.
			    view.exportPage.job.moveExportUnits(view.selectedUnits, dropTarget);
		    }
		    else if(dropLocation == ViewerDropAdapter.LOCATION_AFTER || dropLocation == ViewerDropAdapter.LOCATION_ON) {
			    view.exportPage.job.shiftExportUnits(view.selectedUnits, dropTarget);
		    }
		    view.exportPage.unitViewer.refresh();
	    } else if(dropPayload instanceof List) {
		    List<?> dropData = (List<?>) dropPayload;

			MongoConnection dropConnection = view.exportPage.getConnection();
		    // With no connection chosen yet, the first collection or view node's connection is
		    // adopted and selected in the connection selector.
		    if(dropConnection == null) {
			    dropConnection = dropData.stream()
					    .filter(e -> (e instanceof CollectionNode) || (e instanceof ViewNode))
					    .map(CollectionItemNode.class::cast)
					    .findFirst()
					    .map(CollectionItemNode::getConnection)
					    .orElse(null);

			    if(dropConnection != null) {
					view.exportPage.connectionSelector.selectConnection(dropConnection.getServerId());
			    }
		    }
			final MongoConnection effectiveDropConnection = dropConnection;
		    // Only nodes from the effective connection become units. If no connection was found,
		    // no node's connection equals null, so the list is empty.
		    List<ExportUnit> movedUnits = dropData.stream()
				    .filter(e -> (e instanceof CollectionNode) || (e instanceof ViewNode))
				    .map(CollectionItemNode.class::cast)
				    .filter(e -> e.getConnection().equals(effectiveDropConnection))
				    .map(e -> ExportUnit.create(view.exportPage.job, e.getDatabaseName(), e.getName()))
				    .collect(Collectors.toList());

		    // For example, with 5 units and a drop after the unit at index 2, the index becomes 3.
		    // Dropping before that unit gives 2, and with no target the units are appended at 5.
		    int insertionIndex = view.exportPage.job.getExportUnits().size();
		    if (dropTarget != null) {
			    insertionIndex = view.exportPage.job.getExportUnits().indexOf(dropTarget);
			    if (dropLocation != ViewerDropAdapter.LOCATION_BEFORE) {
				    ++insertionIndex;
			    }
		    }
		    view.exportPage.addUnits(movedUnits, insertionIndex);
	    }
        return true;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {

        // Only move operations are accepted, so copy or link drags are refused.
        if(operation != DND.DROP_MOVE)
            return false;

        // A drag from inside the table may not land on one of the dragged units; any other target,
        // or none, is accepted.
        if(target != null) {
			if(view.selectedUnits != null) {
				ExportUnit targetUnit = (ExportUnit) target;
				return !view.selectedUnits.contains(targetUnit);
			}
        }

        return true;
    }
}
