/*
 * Value holder pairing a name with a stage list and an options map. The constructor stores the
 * references it is given, and the getters return them unchanged.
 */
package t3.eldanex.aggregation;

import java.util.List;
import java.util.Map;

/**
 * Holds a name together with its stages and options.
 */
public class AggregateRequest {
  private String name;
  private List stages;
  private Map options;

  public AggregateRequest(String name, List stages, Map options) {
    this.name = name;
    this.stages = stages;
    this.options = options;
  }

  public String getName() {
    return name;
  }

  /**
   * Elements are not type-checked when stored, so this returns exactly the list passed to the
   * constructor.
   */
  public List<Stage> getStages() {
    return stages;
  }

  public Map getOptions() {
    return options;
  }
}
