/*
 * Saved-state record of type AggregationStageTab at default version 1. Its createAction builds an
 * AggregationStageTab view over this state and the given params.
 */
package t3.eldanex.aggregation;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class AggregationStageTab2 extends State {

  public AggregationStageTab2() {
  }

  /**
   * The argument map is handed to State unchanged.
   */
  public AggregationStageTab2(Map args) {
    super(args);
  }

  @Override
  public int defaultVersion() {
    return 1;
  }

  @Override
  public String getType() {
    return "AggregationStageTab";
  }

  public AggregationStageTab createView(StateParams params) {
    return new AggregationStageTab(this, params);
  }

  /**
   * Delegates to createView, so an action created here is the same view that createView returns.
   */
  @Override
  public ArchiveImportPage createAction(StateParams params) {
    return createView(params);
  }
  
  private static final String EDITOR_WEIGHT = "editorWeight";
  private static final String RESULTS_WEIGHT = "resultsWeight";
  private static final String INPUT_WEIGHT = "inputWeight";
  private static final String OUTPUT_WEIGHT = "outputWeight";
  private static final String EXPAND_STATE = "expandState";

}
