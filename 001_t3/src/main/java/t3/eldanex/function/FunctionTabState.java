/*
 * State record for a FunctionTab, with type name FunctionTab and default version 1. Restoring it,
 * directly or as an import action, builds a new tab from this state and the given params.
 */
package t3.eldanex.function;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class FunctionTabState extends State {
  public FunctionTabState() {}
  public FunctionTabState(Map map) { super(map); }
  @Override public int defaultVersion() { return 1; }
  @Override public String getType() { return "FunctionTab"; }
  public FunctionTab createTab(StateParams params) { return new FunctionTab(this, params); }
  @Override public ArchiveImportPage createAction(StateParams params) { return createTab(params); }
}
