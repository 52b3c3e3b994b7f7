/*
 * Saved state for an aggregation composite, with the type name "AggregationComposite" and default
 * version 1. It can be created empty or from a stored map. createAction builds a new
 * AggregationComposite from this state and the given parameters.
 */
package t3.eldanex.aggregation;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class CompositeAggregationFactory extends State {
   public CompositeAggregationFactory() {
   }

   public CompositeAggregationFactory(Map map) {
      super(map);
   }

   @Override
   public int defaultVersion() {
      return 1;
   }

   @Override
   public String getType() {
      return "AggregationComposite";
   }

   public AggregationComposite createComposite(StateParams stateParams) {
      return new AggregationComposite(this, stateParams);
   }

   @Override
   public ArchiveImportPage createAction(StateParams stateParams) {
      return this.createComposite(stateParams);
   }
}
