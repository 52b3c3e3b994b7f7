package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * ControlListener for the query builder's resize event.
 *
 * This class simply forwards the resize event to the query builder so the 
 * query builder can resize itself appropriately.
 */
class QueryBuilderResizeAdapter extends ControlAdapter
{
  /**
   * Forwards resizes of the scroll area so the group width follows the view.
   */
  final QueryBuilder owner;

  QueryBuilderResizeAdapter(QueryBuilder owner)
  {
    this.owner = owner;
  }

  public void controlResized(ControlEvent e)
  {
    owner.updateWidth();
  }
}
