package t3.eldanex.mongodb.filter;

/**
 * Represents the three groups in the query builder. Used when dragging/dropping would-be keywords
 * in order to know which group is being modified.
 */
enum DragMember
{
  /**
   * At most one value is held at a time, in QueryBuilder.dragMember; null means no drag.
   */
  QUERY_MEMBER,
  PROJECTION_MEMBER,
  SORT_MEMBER,
}
