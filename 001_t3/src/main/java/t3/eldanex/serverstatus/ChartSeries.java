package t3.eldanex.serverstatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Represent a series values extracted from a sample.
 */
class ChartSeries 
{
  final String name;
  final String key;
  boolean visible = true;
  /**
   * When true, each point holds this sample's value minus the previous sample's value, not the raw
   * value.
   */
  final boolean delta;
  final List points;
  
  /**
   * Creates a new series.
   * 
   * @param name the name of this series as shown to user
   * @param key the key to the value
   * @param delta if true only the difference between a point and the one before
   * are recorded   
   */
  ChartSeries(String name, String key, boolean delta)
  {
    this.points = new ArrayList();
    this.name = name; 
    this.key = key;
    this.delta = delta;
  }
}
