package t3.eldanex.mongodb.filter;

import java.util.List;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;

import app.utils.document.DocumentField;
import t3.utils.DragDataStore;

/**
 * Drops on the empty row of a group: document fields dragged from a result view each become a
 * rule of the group; a rule or group dragged inside the builder moves to the end of the group.
 */
class FieldDropListener extends DropTargetAdapter
{
  final EmptyGroupPane owner;

  FieldDropListener(EmptyGroupPane owner)
  {
    this.owner = owner;
  }

  @Override
  public void drop(DropTargetEvent event)
  {
    // Only text drops carry a DragDataStore key; all other drops are ignored.
    if (!TextTransfer.getInstance().isSupportedType(event.currentDataType) || !(event.data instanceof String))
      return;

    // The dropped text is a key into DragDataStore.
    Object draggedData = DragDataStore.take((String) event.data);
    if (draggedData instanceof List)
    {
      // Each dragged field is handled on its own. A field of an unsupported type shows an error,
      // and the others still become rules.
      for (Object o : (List) draggedData)
      {
        // Entries that are not fields are skipped without a message.
        if (!(o instanceof DocumentField))
          continue;
        DocumentField field = (DocumentField) o;
        if (ValueEditor.isSupportedType(field.getFieldType()))
          owner.group.addRowFor(field);
        else
          EmptyGroupPane.showUnsupportedTypeError(owner.getShell());
      }
    }
    else if (draggedData instanceof ProjectionNode)
    {
      // The empty row is the target, so dropOn puts the moved node at the end of the group.
      owner.group.setDropTarget(owner);
      owner.group.dropOn((ProjectionNode) draggedData);
    }
  }
}
