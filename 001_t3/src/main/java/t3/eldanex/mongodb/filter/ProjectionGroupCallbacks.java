/*
 * Relays projection-group events to the owning QueryBuilder: edits push only the projection
 * string, while a run request pushes all three strings before the run listener fires.
 */
package t3.eldanex.mongodb.filter;

/**
 * Callback listeners for the projection group.
 * Handles resize and adding/changing the projection.
 */
class ProjectionGroupCallbacks implements Callbacks
{
  final QueryBuilder owner;

  ProjectionGroupCallbacks(QueryBuilder owner)
  {
    this.owner = owner;
  }

  @Override
  public void onRunRequested()
  {
    owner.notifyAllChanged();
    owner.runListener.run();
  }

  @Override
  public void onChanged()
  {
    owner.notifyProjectionChanged();
  }

  @Override
  public void onResized()
  {
    owner.updateWidth();
  }

  @Override
  public void setDragging(boolean dragging)
  {
    // dragMember is shared by all three groups' callbacks, so ending any drag here resets it to
    // null.
    owner.dragMember = dragging ? DragMember.PROJECTION_MEMBER : null;
  }

  @Override
  public boolean isDragging()
  {
    return owner.dragMember == DragMember.PROJECTION_MEMBER;
  }

  @Override
  public String[] getFieldNames()
  {
    return owner.fieldNames;
  }
}
