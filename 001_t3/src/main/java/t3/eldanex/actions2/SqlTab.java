/*
 * Saved state of a SQL query tab, typed "SqlTab" at version 1 and tied to the SQL query feature;
 * it builds the tab's panel from given parameters and stores the info bar's state inside itself.
 */
package t3.eldanex.actions2;

import t3.eldanex.actions.DatabaseInfoBar;
import java.util.Map;

import t3.utils.Feature;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class SqlTab extends State {
  public SqlTab() {
  }
  
  public SqlTab(Map properties) {
    super(properties);
  }
  
  @Override
  public int defaultVersion() {
    return 1;
  }
  
  @Override
  public String getType() {
    return "SqlTab";
  }
  
  @Override
  public Feature getView() {
    return Feature.SQL_QUERY;
  }
  
  public SqlTabPanel createPanel(StateParams args) {
    return new SqlTabPanel(this, args);
  }
  
  /**
   * The panel itself serves as the action page.
   */
  @Override
  public ArchiveImportPage createAction(StateParams args) {
    return createPanel(args);
  }

  /** Keeps the state of the info bar under its own key. */
  public void saveInfoBar(DatabaseInfoBar infoBar) {
    put(DatabaseInfoBar.getSubordinateStateKey(), infoBar.saveState());
  }
}
