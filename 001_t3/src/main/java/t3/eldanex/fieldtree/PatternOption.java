/*
 * Holds a pattern text and a flags text, starting from DefaultValues.defaultPrefix and
 * defaultSuffix, and copies both to and from a map.
 */
package t3.eldanex.fieldtree;

import java.util.Map;

public class PatternOption implements MapSerializable
{
  private String patternValue= DefaultValues.defaultPrefix;
  private String flagsValue= DefaultValues.defaultSuffix;

  public String getPatternValue()
  {
    return patternValue;
  }

  public void setPatternValue(String patternValue)
  {
    this.patternValue = patternValue;
  }

  public String getFlagsValue()
  {
    return flagsValue;
  }

  /**
   * Unlike setPatternValue, this setter returns the option so calls can be chained.
   */
  public PatternOption setFlagsValue(String flagsValue)
  {
    this.flagsValue = flagsValue;
    return this;
  }

  @Override
  public void loadFromMap(Map map)
  {
    Object patternObj= map.get("patternValue");
    Object flagsValueObj= map.get("flagsValue");
    // Each key is loaded separately; a missing key keeps its current value.
    if(patternObj!=null)
    {
      setPatternValue((String) patternObj);
    }
    if(flagsValueObj!=null)
    {
      setFlagsValue((String) flagsValueObj);
    }
  }

  @Override
  public void saveToMap(Map map)
  {
    map.put("patternValue",getPatternValue());
    map.put("flagsValue",getFlagsValue());
  }
}
