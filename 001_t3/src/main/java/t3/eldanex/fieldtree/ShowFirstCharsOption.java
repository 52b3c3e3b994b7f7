/*
 * Holds the number of leading characters to show, starting from DefaultValues.defaultCount, and
 * stores it under showFirstCharsValue. Loading keeps the current count when the key is absent and
 * casts the stored value to Integer.
 */
package t3.eldanex.fieldtree;

import java.util.Map;

public class ShowFirstCharsOption implements MapSerializable
{
  int showFirstCharsValue= DefaultValues.defaultCount;

  public int getShowFirstCharsValue()
  {
    return showFirstCharsValue;
  }

  public void setShowFirstCharsValue(int showFirstCharsValue)
  {
    this.showFirstCharsValue = showFirstCharsValue;
  }

  @Override
  public void loadFromMap(Map map)
  {
    Object showLastCharsObj= map.get("showFirstCharsValue");
    if(showLastCharsObj!=null)
    {
      setShowFirstCharsValue((Integer)showLastCharsObj);
    }
  }

  @Override
  public void saveToMap(Map map)
  {
    map.put("showFirstCharsValue",getShowFirstCharsValue());
  }
}
