/*
 * Holds the number of trailing characters to show, starting from DefaultValues.defaultIndex, and
 * stores it under showLastCharsValue. Loading keeps the current count when the key is absent and
 * casts the stored value to Integer.
 */
package t3.eldanex.fieldtree;

import java.util.Map;

public class ShowLastCharsOption implements MapSerializable
{
  int showLastCharsValue= DefaultValues.defaultIndex;

  public int getShowLastCharsValue()
  {
    return showLastCharsValue;
  }

  public void setShowLastCharsValue(int showLastCharsValue)
  {
    this.showLastCharsValue = showLastCharsValue;
  }

  @Override
  public void loadFromMap(Map map)
  {
    Object showLastCharsObj= map.get("showLastCharsValue");
    if(showLastCharsObj!=null)
    {
        setShowLastCharsValue((Integer)showLastCharsObj);
    }
  }

  @Override
  public void saveToMap(Map map)
  {
    map.put("showLastCharsValue",getShowLastCharsValue());
  }
}
