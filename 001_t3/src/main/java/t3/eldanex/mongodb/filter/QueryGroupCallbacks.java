/*
 * Relays query-group events to the owning QueryBuilder. Unlike the projection and sort callbacks,
 * it also handles clear requests, and these reset the whole builder rather than only the query.
 */
package t3.eldanex.mongodb.filter;

import t3.utils.TriState;

/**
 * Callback listeners for the query group.
 * Handles resize and adding/changing the query.
 */
class QueryGroupCallbacks implements Callbacks
{
  final QueryBuilder owner;

  QueryGroupCallbacks(QueryBuilder owner)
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
  public void onClearRequested()
  {
    // A clear from the query group empties all three groups and sets every toggle back to TRUE
    // before pushing the new strings once, then refits the width to the emptied rows.
    owner.queryGroup.clear();
    owner.projectionGroup.clear();
    owner.sortGroup.clear();
    owner.queryToggle.setState(TriState.TRUE);
    owner.projectionToggle.setState(TriState.TRUE);
    owner.sortToggle.setState(TriState.TRUE);
    owner.notifyAllChanged();
    owner.updateWidth();
  }

  @Override
  public void onChanged()
  {
    owner.notifyQueryChanged();
  }

  @Override
  public void onResized()
  {
    owner.updateWidth();
  }

  @Override
  public void setDragging(boolean dragging)
  {
    owner.dragMember = dragging ? DragMember.QUERY_MEMBER : null;
  }

  @Override
  public boolean isDragging()
  {
    return owner.dragMember == DragMember.QUERY_MEMBER;
  }

  @Override
  public String[] getFieldNames()
  {
    return owner.fieldNames;
  }
}
