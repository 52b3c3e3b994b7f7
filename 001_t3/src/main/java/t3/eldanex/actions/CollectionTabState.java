package t3.eldanex.actions;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Saved state of a {@link CollectionTab}: the namespace, the query, paging and columns.
 */
@SuppressWarnings("serial")
public class CollectionTabState extends State {

  public CollectionTabState() {
  }

  @SuppressWarnings("rawtypes")
  public CollectionTabState(Map fields) {
    super(fields);
  }

  @Override
  public int defaultVersion() {
    // Version 2 saves the page size.
    return 2;
  }

  @Override
  public String getType() {
    return "CollectionTab";
  }

  @Override
  public ArchiveImportPage createAction(StateParams params) {
    // Restoring goes through the state constructor of the tab, which reads parent, appWindow and
    // tabItem from params.
    return new CollectionTab(this, params);
  }
}
