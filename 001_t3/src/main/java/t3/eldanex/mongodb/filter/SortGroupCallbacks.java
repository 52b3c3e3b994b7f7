/*
 * Relays sort-group events to the owning QueryBuilder: edits push only the sort string, resizes
 * refit the groups' width, and drags mark SORT_MEMBER in the shared dragMember.
 */
package t3.eldanex.mongodb.filter;

/**
 * Callback listeners for the sort group.
 * Handles resize and adding/changing the sort.
 */
class SortGroupCallbacks implements Callbacks
{
  final QueryBuilder owner;

  SortGroupCallbacks(QueryBuilder owner)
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
    owner.notifySortChanged();
  }

  @Override
  public void onResized()
  {
    owner.updateWidth();
  }

  @Override
  public void setDragging(boolean dragging)
  {
    owner.dragMember = dragging ? DragMember.SORT_MEMBER : null;
  }

  @Override
  public boolean isDragging()
  {
    return owner.dragMember == DragMember.SORT_MEMBER;
  }

  @Override
  public String[] getFieldNames()
  {
    // Returns the builder's own array, so every group sees the names last set by setFieldNames or
    // updateFieldNames.
    return owner.fieldNames;
  }
}
