/*
 * Holds a view tab's saved state under type ViewTab with default version 1. createViewTab, reached
 * directly or through createAction, rebuilds a ViewTab from it with the given parameters.
 */
package t3.eldanex.actions;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Saved state of a {@link ViewTab}: the database and the view definition.
 */
@SuppressWarnings("serial")
public class ViewTabFactory extends State {

  public ViewTabFactory() {
  }

  @SuppressWarnings("rawtypes")
  public ViewTabFactory(Map fields) {
    super(fields);
  }

  @Override
  public int defaultVersion() {
    return 1;
  }

  @Override
  public String getType() {
    return "ViewTab";
  }

  public ViewTab createViewTab(StateParams params) {
    return new ViewTab(this, params);
  }

  @Override
  public ArchiveImportPage createAction(StateParams params) {
    // Works because ViewTab is assignable to ArchiveImportPage, the declared return type.
    return createViewTab(params);
  }
}
