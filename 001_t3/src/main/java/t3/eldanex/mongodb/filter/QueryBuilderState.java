/*
 * Saved state of a QueryBuilder under the type "QueryBuilder", default version 1, which is turned
 * back into a QueryBuilder built from the parent and listeners passed in StateParams.
 */
package t3.eldanex.mongodb.filter;

import java.util.Map;

import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.state.ArchiveImportPage;

/**
 * Storage structure for the query builder.
 */
public class QueryBuilderState extends State
{
  public QueryBuilderState()
  {
  }

  public QueryBuilderState(Map m)
  {
    super(m);
  }

  @Override
  public int defaultVersion()
  {
    return 1;
  }

  @Override
  public String getType()
  {
    return "QueryBuilder";
  }

  public QueryBuilder createQueryBuilder(StateParams args)
  {
    return new QueryBuilder(this, args);
  }

  @Override
  public ArchiveImportPage createAction(StateParams args)
  {
    return createQueryBuilder(args);
  }
}
